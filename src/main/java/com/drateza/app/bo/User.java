package com.drateza.app.bo;

import java.io.Serializable;

/**
 * 登录 socket 时发送的用户
 */
public class User implements Serializable {

	/**
	 * Fixed so that both ends of the socket read each other's objects.
	 */
	private static final long serialVersionUID = 1L;

	private String operation;
	private long account;
	private String password;

	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public long getAccount() {
		return account;
	}
	public void setAccount(long account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
