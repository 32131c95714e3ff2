/*
 * Mutable row holder with no checks. Each field keeps its default, a null title and 0 ids, until
 * it is set, so an unset image reads as none.
 */
package com.telvonix.model;

/**
 * A row with a title, an optional drawable and an id. A resource id of 0 means no image.
 */
public class TextImageModel {

	private String mTitle;
	private int mResourceId;
	private int mId;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void setResourceId(int resourceId) {
		mResourceId = resourceId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

}
