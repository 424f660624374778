/*
 * Bundles three lists for one result, extending BaseModel. Getters return the stored list itself
 * and setters keep the reference they are given, so the holder and its callers share one list. A
 * list never set reads as null, not as empty.
 */
package com.example.wormim.model.result;

import com.example.wormim.base.BaseModel;

import java.util.List;

public class ShopIndexModel extends BaseModel {

	private List<ProductModel> products;

	private List<FocusPictureModel> focusPictures;
	private List<CategoryMode> product_tuijian;

	
	
	public List<FocusPictureModel> getFocusPictures() {
		return focusPictures;
	}

	public void setFocusPictures(List<FocusPictureModel> focusPictures) {
		this.focusPictures = focusPictures;
	}

	public List<CategoryMode> getProduct_tuijian() {
		return product_tuijian;
	}

	public void setProduct_tuijian(List<CategoryMode> product_tuijian) {
		this.product_tuijian = product_tuijian;
	}

	public List<ProductModel> getProducts() {
		return products;
	}

	public void setProducts(List<ProductModel> products) {
		this.products = products;
	}
	
}
