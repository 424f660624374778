/*
 * Serializable contact record for the sorted list: name, mobile, avatar file path, group letter
 * and avatar bytes.
 */
package com.example.wormim.sort;

import java.io.Serializable;

/**
 * 手机联系人及其拼音首字母
 */
public class SortModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String mobile;
	private String uriPath;
	/**
	 * Must be non-null, because PinyinComparator and SortAdapter call equals on it. The value "#"
	 * marks entries that sort last.
	 */
	private String sortLetters;
	/**
	 * Raw avatar bytes stored alongside uriPath. SortAdapter draws the avatar from uriPath, not
	 * from these bytes.
	 */
	private byte[] bitmapBytes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUriPath() {
		return uriPath;
	}

	public void setUriPath(String uriPath) {
		this.uriPath = uriPath;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public byte[] getBitmapBytes() {
		return bitmapBytes;
	}

	public void setBitmapBytes(byte[] bitmapBytes) {
		this.bitmapBytes = bitmapBytes;
	}
}
