/*
 * Sets up Spring Security for this service. Logins arrive at /login and are checked against the
 * Users and User_Role tables with bcrypt. Every other request except the root path must pass the
 * shared token filter. Both filters share the Redis and token services, and the refresh-token and
 * logout endpoints bypass the security filter chain entirely.
 */
package com.obsania.authentication.management.configuration;

import com.obsania.authentication.management.filter.JWTLoginFilter;
import com.obsania.common.filter.JWTAuthenticationFilter;
import com.obsania.common.service.RedisService;
import com.obsania.common.service.TokenAuthenticationService;

import io.jsonwebtoken.ExpiredJwtException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@Order(1)
public class AuthenticationWebSecurityConfig extends WebSecurityConfigurerAdapter {
	
	@Autowired
	private DataSource dataSource;
	
	@Autowired
    private RedisService redisService;
	
	@Autowired
	private TokenAuthenticationService tokenService;

	@Override
	protected void configure(HttpSecurity http) throws Exception, ExpiredJwtException {
		
		// Both filters are placed before UsernamePasswordAuthenticationFilter. The login filter
		// only acts on /login, so other requests reach the token check without being treated as
		// logins.
		http.csrf().disable().authorizeRequests()
                .antMatchers("/")
                .permitAll()
                .antMatchers(HttpMethod.POST, "/login")
                .permitAll()
                .anyRequest().authenticated()
                .and()
                // We filter the /login requests
                .addFilterBefore(new JWTLoginFilter("/login", authenticationManager(), redisService, tokenService),
                        UsernamePasswordAuthenticationFilter.class)
                // And filter other requests to check the presence of JWT in header
                .addFilterBefore(new JWTAuthenticationFilter(tokenService, redisService),
                        UsernamePasswordAuthenticationFilter.class);

	}

	@Override
	protected void configure(AuthenticationManagerBuilder auth) {
		try {
			// The users query aliases status as enabled, so an account whose status is false makes
			// Spring report a disabled user, which JWTLoginFilter answers with a 403. Authorities
			// are the role_id values joined through User_Role. Stored passwords must be bcrypt
			// hashes; strength 12 means 2^12 hashing rounds per check.
			auth.jdbcAuthentication().dataSource(dataSource)
					.usersByUsernameQuery("select user_login, password, status as enabled from Users where user_login=?")
					.authoritiesByUsernameQuery("select u.user_login, r.role_id from Users u, User_Role r where u.user_login=? and u.user_login = r.user_login")
					.passwordEncoder(new BCryptPasswordEncoder(12));
		} catch (Exception ex) {
			// Configuration errors are printed and not rethrown, so startup continues.
			System.out.println(ex.toString());
		}

	}
	
	@Override
    public void configure(WebSecurity web) throws Exception {
        // Ignored paths skip the whole filter chain, so these endpoints have no authenticated
        // principal and their service methods work only from the raw request.
        web.ignoring().antMatchers("/authentication/refresh-token",
        		"/authentication/logout/**");
    }
}
