/*
 * Plain holder of getters and setters that validates nothing. The ints and the flag start at 0 and
 * false, and the value at null, until they are set.
 */
package com.telvonix.model;

/**
 * One choice row: an attribute's id and name, the attribute type it belongs to, whether it is
 * the selected one and the id of the user who owns it.
 */
public class ChoiceTypeModel {

	private int mId;
	private String mValue;
	private int mType;
	private boolean mSelected;
	private int mUserId;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * The flag belongs to this object alone; setting it does not clear the flag on any other row.
	 */
	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

}
