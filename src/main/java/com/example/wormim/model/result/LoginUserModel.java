/*
 * Bean for the logged-in user from the login reply, with id, mobile, name, account and picture URL
 * as Strings.
 */
package com.example.wormim.model.result;

/**
 * 登录的用户
 */
public class LoginUserModel {
	private String id;
	private String mobile;
	private String name;
	private String account;
	/**
	 * Named imgUrl here, while UserModel and FriendModel call the picture pic, so copying between
	 * them needs an explicit mapping.
	 */
	private String imgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
