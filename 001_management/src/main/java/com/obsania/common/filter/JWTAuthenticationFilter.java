/*
 * Runs on each request before the rest of the chain. When an Authorization header is present, it
 * reads the username from the JWT and then asks Redis for that session's key. Only when both
 * succeed does it put an authenticated token, with no authorities, into the security context.
 * Refusing unauthenticated requests is left to the security rules further on.
 */
package com.obsania.common.filter;

import com.obsania.common.service.RedisService;
import com.obsania.common.service.TokenAuthenticationService;

import io.jsonwebtoken.JwtException;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Authenticates a request whose Authorization header holds a valid JWT with its session key still in Redis.
 */
public class JWTAuthenticationFilter extends GenericFilterBean {

	private TokenAuthenticationService tokenService;

	private RedisService redisService;

	public JWTAuthenticationFilter(TokenAuthenticationService tokenService, RedisService redisService) {
		this.tokenService = tokenService;
		this.redisService = redisService;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String token = httpRequest.getHeader("Authorization");
		if (token != null) {
			try {
				String username = tokenService.parseToken(httpRequest);
				// The key uses the whole header, prefix included, as in "t_report:Bearer eyJ...".
				// A JWT that is still validly signed is therefore refused once its key has been
				// deleted.
				if (redisService.hasKey(String.format("%s:%s", username, token))) {
					SecurityContextHolder.getContext().setAuthentication(
							new UsernamePasswordAuthenticationToken(username, null, Collections.emptyList()));
				}
			} catch (JwtException | IllegalArgumentException e) {
				// an invalid token leaves the request unauthenticated
			}
		}
		// Reached with or without authentication, so a bad or missing token is not rejected here;
		// the tests then see 403 on protected paths.
		chain.doFilter(request, response);
	}
}
