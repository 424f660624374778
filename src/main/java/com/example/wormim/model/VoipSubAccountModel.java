/*
 * Bean for the calling sub-account. SDKCoreHelper.init reads voipAccount and voipPwd from the copy
 * held in BaseApplication to log in.
 */
package com.example.wormim.model;

/**
 * 通话子账号
 */
public class VoipSubAccountModel {
	private String subAccountSid;
	/**
	 * The sub-account id and token are stored here but are not read by the login code in
	 * SDKCoreHelper.
	 */
	private String subToken;
	private String voipAccount;
	private String voipPwd;

	public String getSubAccountSid() {
		return subAccountSid;
	}

	public void setSubAccountSid(String subAccountSid) {
		this.subAccountSid = subAccountSid;
	}

	public String getSubToken() {
		return subToken;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getVoipPwd() {
		return voipPwd;
	}

	public void setVoipPwd(String voipPwd) {
		this.voipPwd = voipPwd;
	}
}
