/*
 * Reply bean for login, with a status code, message and token as Strings next to the nested user
 * record.
 */
package com.example.wormim.model.result;

/**
 * 登录接口的返回：resultCode 是登录的用户
 */
public class LoginBaseModel {
	private String code;
	private String message;
	private String token;
	/**
	 * Holds the logged-in user as a LoginUserModel. The status text is in code and message, and
	 * the token sits beside the user rather than inside it.
	 */
	private LoginUserModel resultCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public LoginUserModel getResultCode() {
		return resultCode;
	}

	public void setResultCode(LoginUserModel resultCode) {
		this.resultCode = resultCode;
	}
}
