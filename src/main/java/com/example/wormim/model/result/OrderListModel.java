/*
 * Serializable order summary for a list: id, time, total and products, a subset of the detail
 * bean's fields.
 */
package com.example.wormim.model.result;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String add_time;
	private String order_sumPrice;
	/**
	 * Declared only as List, so serializing this object works only if the list passed in is
	 * Serializable. ArrayList is, and so is each OrderProductModel.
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
