/*
 * Bean for one row of the personal page, pairing an int picture value, not a path, with a title
 * string.
 */
package com.example.wormim.model;

/**
 * 个人中心的一行：图标和标题
 */
public class PersonModel {
	private int pic;
	private String title;

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
