/*
 * Single-field bean holding the picture reference of one focus image.
 */
package com.example.wormim.model.result;

/**
 * 首页焦点图
 */
public class FocusPictureModel {
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
