/*
 * Bean for a delivery address with id, name, address and mobile. The mobile is not checked here,
 * so call Utils.isMobile where a valid number is required.
 */
package com.example.wormim.model.result;

/**
 * 收货地址
 */
public class AddressModel {
	private String id;
	private String name;
	private String address;
	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
