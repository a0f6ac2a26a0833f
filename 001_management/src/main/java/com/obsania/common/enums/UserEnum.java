/*
 * Codes and texts for user lookups; the change-password test expects USER_001 listed for an
 * account that does not exist.
 */
package com.obsania.common.enums;

public enum UserEnum {

	USER_NOT_EXIST("USER_001", "User does not exist"),
	UNKNOWN("USER_002", "unknown");

	private final String code;

	private final String text;

	UserEnum(String code, String text) {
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
