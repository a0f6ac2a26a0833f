package com.obsania.common.service;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;

/**
 * Makes and reads the JWT of a session, signed as AuthenticationServiceImpl.refreshToken reads it.
 */
public class TokenAuthenticationService {

	static final long EXPIRATIONTIME = 4 * 3600 * 1000; // 4 hours

	@Value("${jwt.secret}")
	private String SECRET;

	static final String TOKEN_PREFIX = "Bearer";

	static final String HEADER_STRING = "Authorization";

	public void addAuthentication(HttpServletResponse response, String username) {
		String jwt = Jwts.builder().setSubject(username)
				.setExpiration(new Date(System.currentTimeMillis() + EXPIRATIONTIME))
				.signWith(SignatureAlgorithm.HS512, SECRET).compact();
		response.addHeader(HEADER_STRING, TOKEN_PREFIX + " " + jwt);
	}

	/**
	 * The username of the request's token; throws a JwtException when the token is invalid or expired.
	 */
	public String parseToken(HttpServletRequest request) {
		String token = request.getHeader(HEADER_STRING);
		return Jwts.parser().setSigningKey(SECRET).parseClaimsJws(token.replace(TOKEN_PREFIX, "").trim())
				.getBody().getSubject();
	}
}
