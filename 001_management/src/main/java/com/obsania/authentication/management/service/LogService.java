/*
 * Records an audit entry from a user name, event code and client IP.
 */
package com.obsania.authentication.management.service;

public interface LogService {

	void createLog(String username, String code, String clientIp);

}
