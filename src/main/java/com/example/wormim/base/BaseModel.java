/*
 * Plain bean that fastjson fills from a server reply. Callers compare getCode with
 * HttpConstant.RETURN_SUCESS and then parse getResultCode as the payload, for example a friend
 * array.
 */
package com.example.wormim.base;

/**
 * 服务器返回的通用数据：code 为 "10000" 时成功，resultCode 是具体数据的 JSON 文本
 */
public class BaseModel {
	private String code;
	private String message;
	private String resultCode;
	private String account;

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

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public String toString() {
		// Lists all four fields for logging; null fields print as "null".
		return "BaseModel [code=" + code + ", message=" + message + ", resultCode=" + resultCode
				+ ", account=" + account + "]";
	}
}
