/*
 * Serializable bean for a product's full details. CartModel holds one, so this class must stay
 * Serializable for a cart item to serialize.
 */
package com.example.wormim.model.result;

import java.io.Serializable;

/**
 * 商品详情
 */
public class ProductDetailModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * Price is stored as text exactly as given, with no parsing or formatting.
	 */
	private String price;
	private String comment;
	private String pic;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
