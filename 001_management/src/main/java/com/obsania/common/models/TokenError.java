package com.obsania.common.models;

/**
 * The JSON body of a refused login; fields left null are not written.
 */
public class TokenError {

	private Integer status;

	private Boolean success;

	private String code;

	public TokenError(String code) {
		this.code = code;
	}

	public TokenError(int status, boolean success, String code) {
		this.status = status;
		this.success = success;
		this.code = code;
	}
}
