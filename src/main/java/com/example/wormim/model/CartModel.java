/*
 * Serializable bean pairing one product with its quantity, so a cart entry can travel whole in an
 * Intent or Bundle.
 */
package com.example.wormim.model;

import com.example.wormim.model.result.ProductDetailModel;

import java.io.Serializable;

/**
 * 购物车中的一件商品及数量
 */
public class CartModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private ProductDetailModel product;
	/**
	 * An int, so it starts at 0, and the bean does not reject negatives.
	 */
	private int num;
	/**
	 * Total price is kept as text and is not computed from num and the product price, so callers
	 * must update it whenever num changes.
	 */
	private String totolPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ProductDetailModel getProduct() {
		return product;
	}

	public void setProduct(ProductDetailModel product) {
		this.product = product;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTotolPrice() {
		return totolPrice;
	}

	public void setTotolPrice(String totolPrice) {
		this.totolPrice = totolPrice;
	}
}
