/*
 * Bean holding a token together with a random code string, both stored and returned unchanged with
 * no checks.
 */
package com.example.wormim.model;

/**
 * 随机验证码
 */
public class RandomCodeModel {
	private String token;
	private String randomCode;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRandomCode() {
		return randomCode;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}
}
