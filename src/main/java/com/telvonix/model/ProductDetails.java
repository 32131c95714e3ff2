/*
 * Mutable row holder with no checks. The value is stored as Object, so a reader must check
 * getValueType before casting, since a wrong cast throws ClassCastException.
 */
package com.telvonix.model;

/**
 * One row of the product details list. The value is a String for value type 1 and a Boolean for
 * value type 2; the choice type tells which attribute list a click opens.
 */
public class ProductDetails {

	private String mTitle;
	private int mId;
	private Object mValue;
	private int mChoiceType;
	private int mValueType;
	/**
	 * Editable and clickable are independent flags that both default to false; setting one does
	 * not change the other.
	 */
	private boolean mEditable;
	private boolean mClickable;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public Object getValue() {
		return mValue;
	}

	public void setValue(Object value) {
		mValue = value;
	}

	public int getChoiceType() {
		return mChoiceType;
	}

	public void setChoiceType(int choiceType) {
		mChoiceType = choiceType;
	}

	public int getValueType() {
		return mValueType;
	}

	public void setValueType(int valueType) {
		mValueType = valueType;
	}

	public boolean isEditable() {
		return mEditable;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

}
