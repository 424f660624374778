/*
 * Plain bean for a user's profile, with nickname, slogan, picture, sex and mobile all held as
 * Strings behind plain accessors.
 */
package com.example.wormim.model;

/**
 * 个人资料
 */
public class PersonDataModel {
	private String nickname;
	private String slogan;
	private String pic;
	/**
	 * Sex is free text, and the bean imposes no set of allowed values.
	 */
	private String sex;
	private String mobile;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
