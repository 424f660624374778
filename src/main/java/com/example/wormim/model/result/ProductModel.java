/*
 * Short product bean with id, title, price and picture. It shares these fields with the detail
 * bean but lacks comment and content and is not Serializable.
 */
package com.example.wormim.model.result;

/**
 * 商品
 */
public class ProductModel {
	private String id;
	private String title;
	private String price;
	private String pic;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
