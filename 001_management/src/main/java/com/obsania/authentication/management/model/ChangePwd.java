/*
 * Carries the user name, old password and new password of a password change; the test's
 * change-password requests send JSON with exactly these property names: userName, oldPwd, newPwd.
 */
package com.obsania.authentication.management.model;

public class ChangePwd {

	private String userName;

	private String oldPwd;

	private String newPwd;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
