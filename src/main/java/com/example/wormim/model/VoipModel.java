/*
 * Reply bean for the calling-account service. subAccount stays unparsed text, so a caller must
 * check statusCode and then parse subAccount separately.
 */
package com.example.wormim.model;

/**
 * 通话账号接口的返回：statusCode 为 "000000" 时成功，subAccount 是子账号的 JSON 文本
 */
public class VoipModel {
	private String statusCode;
	private String subAccount;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getSubAccount() {
		return subAccount;
	}

	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}
}
