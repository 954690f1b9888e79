/*
 * Mutable holder describing one downloaded image: its category id, file name, gif id, tab index
 * and an IMG_TYPE code for its kind.
 */
package com.velnevex.emoticondiyandroid.util;

public class DownloadImgFromWebResult {

	/**
	 * Codes 0 to 5 for the imgType field, one per image kind.
	 */
	public static int IMG_TYPE_CAT_TAB = 0;
	public static int IMG_TYPE_CAT_IMG = 1;
	public static int IMG_TYPE_OTHER = 2;
	public static int IMG_TYPE_BUBBLE = 3;
	public static int IMG_TYPE_STICKER = 4;
	public static int IMG_TYPE_WEATHER = 5;

	private int catId;
	private String filename;
	private int gifId;
	/**
	 * One of the IMG_TYPE codes; it is 0, the category-tab code, until set.
	 */
	private int imgType;
	private int tabIndex;

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getGifId() {
		return gifId;
	}

	public void setGifId(int gifId) {
		this.gifId = gifId;
	}

	public int getImgType() {
		return imgType;
	}

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}
