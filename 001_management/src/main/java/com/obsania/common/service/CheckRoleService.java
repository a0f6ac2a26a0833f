/*
 * Reads a user's role ids from User_Role with the username as a bound parameter; a user with no
 * rows gives an empty list.
 */
package com.obsania.common.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CheckRoleService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public List<Integer> getRoleOfUser(String username) {
		return jdbcTemplate.queryForList("select role_id from User_Role where user_login = ?", Integer.class, username);
	}
}
