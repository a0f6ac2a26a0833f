package com.obsania.common.utils;

import javax.servlet.http.HttpServletRequest;

public class Utils {

	/**
	 * The first address of X-Forwarded-For when a proxy set it, else the peer's address.
	 */
	public static String getClientIp(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded == null || forwarded.isEmpty()) {
			return request.getRemoteAddr();
		}
		return forwarded.split(",")[0].trim();
	}
}
