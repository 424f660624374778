/*
 * Plain bean for a phone-number location lookup reply, with every field a String that has a getter
 * and setter and no checks. Missing values stay null.
 */
package com.example.wormim.base;

/**
 * 手机号归属地查询的返回：resultcode 为 "200" 时成功，result 是归属地的 JSON 文本
 */
public class JuHeModel {
	private String resultcode;
	private String reason;
	/**
	 * Holds the location as unparsed text. The bean never fills province or city from it, so a
	 * caller must parse result and set those itself.
	 */
	private String result;
	private String province;
	private String city;

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
