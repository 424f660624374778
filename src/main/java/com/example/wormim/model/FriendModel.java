/*
 * Serializable bean for a friend entry, holding account, nickname, mobile and picture as Strings
 * that are stored unchanged with no checks.
 */
package com.example.wormim.model;

import java.io.Serializable;

/**
 * 好友
 */
public class FriendModel implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable after compatible edits. Change it if the
	 * fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String account;
	private String nick;
	private String mobile;
	private String pic;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
