/*
 * Describes each loggable event by a code, an action, a screen and a text. The tests expect a
 * password change logged with screen CHANGE_PASSWORD and a logout logged with action LOGOUT, which
 * are the values these constants hold.
 */
package com.obsania.common.enums;

public enum LogEnum {

	CHANGE_PASSWORD("LOG_001", "UPDATE", "CHANGE_PASSWORD", "Password changed for user "),
	LOGIN("LOG_002", "LOGIN", "LOGIN", "Logged in user "),
	LOGOUT("LOG_003", "LOGOUT", "LOGOUT", "Logged out");

	private final String code;

	private final String action;

	private final String screen;

	private final String text;

	LogEnum(String code, String action, String screen, String text) {
		this.code = code;
		this.action = action;
		this.screen = screen;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public String getAction() {
		return action;
	}

	public String getScreen() {
		return screen;
	}

	public String getText() {
		return text;
	}
}
