/*
 * Serializable bean for one product line in an order, with every field held as a String.
 */
package com.example.wormim.model.result;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderProductModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productId;
	private String title;
	private String img;
	/**
	 * Quantity and price are both Strings, so a line total needs both parsed. A non-numeric value
	 * fails only at that point, not when it is set here.
	 */
	private String num;
	private String price;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
