package com.melrevel.posonline.baidu.entity;

/**
 * A saved login: the account as typed and its password.
 */
public class User {
	/**
	 * Plain bean: both fields stay null until they are set.
	 */
	private String account;
	private String password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
