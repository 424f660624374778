/*
 * Two String fields with a getter and setter each, on top of BaseModel; values are stored exactly
 * as given.
 */
package com.example.wormim.model;

import com.example.wormim.base.BaseModel;

public class WormPicModel extends BaseModel {
	private String pic_date;
	private String pic_url;

	public String getPic_date() {
		return pic_date;
	}

	public void setPic_date(String pic_date) {
		this.pic_date = pic_date;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

}
