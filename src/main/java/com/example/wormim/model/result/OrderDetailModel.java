/*
 * Bean for one order in full: its id, time, status, delivery name, mobile and address, total price
 * and the products it contains.
 */
package com.example.wormim.model.result;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailModel {
	private String orderId;
	private String add_time;
	/**
	 * Status is a String, and this bean defines no fixed set of values for it.
	 */
	private String status;
	private String address_name;
	private String mobile;
	private String address;
	/**
	 * The total is text and is not recomputed from the products, so it can disagree with their
	 * prices times quantities.
	 */
	private String order_sumPrice;
	/**
	 * The getter hands back the same list it was given, so changes to that list alter this order.
	 * It stays null until set.
	 */
	private List<OrderProductModel> products;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrder_sumPrice() {
		return order_sumPrice;
	}

	public void setOrder_sumPrice(String order_sumPrice) {
		this.order_sumPrice = order_sumPrice;
	}

	public List<OrderProductModel> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProductModel> products) {
		this.products = products;
	}
}
