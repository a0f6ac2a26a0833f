/*
 * Declares the operations the authentication endpoints use: password change and its validation,
 * token removal and refresh, and logout logging. Each operation reads what it needs from the
 * servlet request.
 */
package com.obsania.authentication.management.service;

import com.obsania.authentication.management.model.ChangePwd;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface AuthenticationService {

    int changePwd(ChangePwd request, HttpServletRequest servletRequest);

    List<String> validateChangePwd(ChangePwd request);

    void removeToken(HttpServletRequest request, String username);
    String refreshToken(HttpServletRequest request);

    void createLogoutLog(HttpServletRequest request);

}
