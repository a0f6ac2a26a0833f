/*
 * Handles logins by reading JSON credentials from the request body and authenticating them through
 * the JDBC-backed authentication manager. On success it issues a token unless the user already
 * holds six or more sessions. Issued tokens are stored in Redis under username:token keys, and the
 * same prefix is used to count a user's sessions. Disabled accounts get a JSON 403, and other
 * failures fall back to the parent filter's failure handling.
 */
package com.obsania.authentication.management.filter;

import com.google.gson.Gson;
import com.obsania.authentication.management.model.AccountCredentials;
import com.obsania.common.enums.AuthenticationEnum;
import com.obsania.common.models.TokenError;
import com.obsania.common.service.RedisService;
import com.obsania.common.service.TokenAuthenticationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

public class JWTLoginFilter extends AbstractAuthenticationProcessingFilter {
	
	private RedisService redisService;
	
	private TokenAuthenticationService tokenService;
	
	public JWTLoginFilter(String url, AuthenticationManager authManager, RedisService redisService, TokenAuthenticationService tokenService) {
		// The matcher restricts this filter to requests for the given URL.
		super(new AntPathRequestMatcher(url));
		this.redisService = redisService;
		this.tokenService = tokenService;
		setAuthenticationManager(authManager);
	}

	@Override
	public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException, IOException, ServletException {
        // getLoginRequest never returns null, so a missing body reaches the authentication manager
        // as empty credentials.
        AccountCredentials credentials = getLoginRequest(request);
        return getAuthenticationManager().authenticate(
                new UsernamePasswordAuthenticationToken(
                        credentials.getUsername(),
                        credentials.getPassword(),
                        Collections.emptyList()
                )
        );
	}
	
    @Override
    protected void successfulAuthentication(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain chain,
            Authentication authResult) throws IOException, ServletException {
    	// Sessions are counted by matching every key with the name followed by a colon. For
    	// example, with alice:t1 through alice:t5 stored, a sixth login succeeds, and a seventh is
    	// refused.
    	List<String> sessionKeys = redisService.getKeys(authResult.getName()+ ":*");
    	System.out.println("login");
    	// at most 6 concurrent tokens per user
    	if( sessionKeys.size() < 6) {
        	// The Redis key and value are both read back from the Authorization header that
        	// addAuthentication sets, so this call must come first.
        	tokenService.addAuthentication(response, authResult.getName());
        	String key = String.format("%s:%s", authResult.getName(), response.getHeader("Authorization"));
    	    redisService.setValueToken(key, response.getHeader("Authorization"));
    	}else {
    		// Authentication itself succeeded, but no token is issued, and the client receives 401
    		// with the duplicate-login code.
    		String json = new Gson().toJson(new TokenError(AuthenticationEnum.DUPLICATE_LOGIN.getCode()));
    		response.setContentType("application/json");
        	response.setCharacterEncoding("UTF-8");
        	response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	response.getWriter().write(json);
    	}   
    }
    
	@Override
	protected void unsuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, AuthenticationException failed) throws IOException, ServletException {
		// Disabled accounts are recognised only by this text in the exception message.
		if(failed.getLocalizedMessage().contains("User is disabled")) {
			String json = new Gson().toJson(new TokenError(HttpServletResponse.SC_FORBIDDEN, false, AuthenticationEnum.INACTIVE_ACCOUNT.getCode()));
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().write(json);
		} else {
			// Other failures, such as a wrong password or an unknown user, get the parent class's
			// default failure handling.
			super.unsuccessfulAuthentication(request, response, failed);
		}
	}
    
    
    /**
     * Closing errors are ignored. An empty body makes Gson return null, and a read failure leaves
     * the result null; both become empty credentials.
     */
    private AccountCredentials getLoginRequest(HttpServletRequest request) {
    	BufferedReader reader = null;
    	AccountCredentials loginRequest = null;
		try {
			reader = request.getReader();
			Gson gson = new Gson();
			loginRequest = gson.fromJson(reader, AccountCredentials.class);
		} catch (IOException e) {
			// unreadable body falls back to empty credentials below
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		
		if (loginRequest == null) {
			loginRequest = new AccountCredentials();
		}
		
		return loginRequest;
    }
}
