/*
 * Plain bean for a user record with account, nickname, picture and mobile as Strings. Unlike
 * FriendModel, which has the same fields, it is not Serializable, so it cannot be put into an
 * Intent as is.
 */
package com.example.wormim.model;

/**
 * 服务器上的用户：账号、昵称、头像、手机号
 */
public class UserModel {
	private String account;
	private String nick;
	private String pic;
	private String mobile;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
