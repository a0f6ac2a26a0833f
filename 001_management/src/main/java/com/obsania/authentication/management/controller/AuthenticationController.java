/*
 * Exposes the /authentication REST endpoints for changing a password, logging out, refreshing a
 * token and checking report access. Each endpoint delegates to AuthenticationService or
 * CheckRoleService and wraps the outcome in an ApiResponse with an HTTP status. Logout and
 * refresh-token are outside the security filter chain, while the other two must pass token
 * authentication first.
 */
package com.obsania.authentication.management.controller;

import com.obsania.authentication.management.model.ChangePwd;
import com.obsania.authentication.management.service.AuthenticationService;
import com.obsania.common.enums.AuthenticationEnum;
import com.obsania.common.models.ApiResponse;
import com.obsania.common.service.CheckRoleService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({ "/authentication" })
public class AuthenticationController {
	
	@Autowired
	AuthenticationService authenticationService;
	
	@Autowired
	CheckRoleService checkRoleService;
	
	@ApiOperation(value = "Save user")
	@PostMapping({ "/change-password" })
	public ApiResponse<?> changePassword(@RequestBody ChangePwd request, HttpServletRequest servletRequest) {
		// Validation runs first, and any non-empty message list is returned whole with 400 before
		// an update is attempted.
		List<String> error = authenticationService.validateChangePwd(request);
		if (error.size() > 0) {
			return new ApiResponse<>(error, HttpStatus.BAD_REQUEST);
		}
		// The service returns an affected-row count. A count of zero or below is reported as an
		// unexpected error rather than a success.
		int row = authenticationService.changePwd(request, servletRequest);
		System.out.println("row"+ row);
		if (row < 1) {
			return new ApiResponse<>(AuthenticationEnum.UNEXPECTED_ERROR.getText(), HttpStatus.BAD_REQUEST);
		}
		return new ApiResponse<>(AuthenticationEnum.SUCCESS_UPDATE.getText(), HttpStatus.OK);
	}
	
	@ApiOperation(value = "Log out")
	@GetMapping({ "/logout/{username}" })
	public ApiResponse<?> logout(HttpServletRequest request,  @PathVariable(name = "username") String username) {
		// The logout is logged before removeToken drops the stored token for the username in the
		// path.
		authenticationService.createLogoutLog(request);
		authenticationService.removeToken(request, username);
		return new ApiResponse<>(HttpStatus.OK);
	}
	
	@ApiOperation(value = "Refresh token")
	@GetMapping({ "/refresh-token" })
	public ApiResponse<?> refreshToken(HttpServletRequest request) {
		// A null result means no new token was issued, and the caller gets 404 with the
		// duplicate-login text.
		String newToken = authenticationService.refreshToken(request);
		if (newToken != null) {
			return new ApiResponse<>(newToken, HttpStatus.OK);
		}
		return new ApiResponse<>(AuthenticationEnum.DUPLICATE_LOGIN.getText(), HttpStatus.NOT_FOUND);
	}
	
	@ApiOperation(value = "Check report permission")
	@GetMapping({"/report-permission"})
	public ApiResponse<Object> checkReportPermission() {
		// The roles are looked up by the principal name set in the security context. For example,
		// a user with roles [2, 5] passes, while one with [1, 3] gets 403.
		List<Integer> roles = checkRoleService.getRoleOfUser(SecurityContextHolder.getContext().getAuthentication().getName());
		// only role ids 5 and 6 may access reports
		if(!roles.contains(5) && !roles.contains(6)) {
			// Unlike the other error responses, this one carries the enum's code rather than its
			// text.
			return new ApiResponse<>(AuthenticationEnum.INVALID_PERMISSION.getCode(), HttpStatus.FORBIDDEN);
		}
		return new ApiResponse<>(HttpStatus.OK);
		
	}
}
