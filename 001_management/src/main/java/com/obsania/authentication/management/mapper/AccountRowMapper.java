/*
 * Maps one JDBC row to AccountCredentials by copying the user_login and password columns, so any
 * query used with it must select both under those names.
 */
package com.obsania.authentication.management.mapper;

import com.obsania.authentication.management.model.AccountCredentials;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AccountRowMapper implements RowMapper<AccountCredentials> {

	@Override
	public AccountCredentials mapRow(ResultSet rs, int rowNum) throws SQLException {
		AccountCredentials account = new AccountCredentials();
		account.setUsername(rs.getString("user_login"));
		account.setPassword(rs.getString("password"));
		return account;
	}

	
}
