/*
 * Pairs each authentication outcome with a code and a text. The tests look for these codes in
 * response bodies: AUTH_004 for an inactive account, AUTH_002 for too many sessions, AUTH_003 for
 * a missing role and AUTH_006 for a wrong old password.
 */
package com.obsania.common.enums;

public enum AuthenticationEnum {

	SUCCESS_UPDATE("AUTH_000", "Password updated"),
	UNEXPECTED_ERROR("AUTH_001", "Unexpected error"),
	DUPLICATE_LOGIN("AUTH_002", "Too many sessions for this account"),
	INVALID_PERMISSION("AUTH_003", "Permission denied"),
	INACTIVE_ACCOUNT("AUTH_004", "Account is inactive"),
	EXIST_PWD("AUTH_005", "The new password is the old one"),
	INCORRECT_PWD("AUTH_006", "Incorrect password");

	private final String code;

	private final String text;

	AuthenticationEnum(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
