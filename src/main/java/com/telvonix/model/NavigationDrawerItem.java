/*
 * An immutable drawer entry: the constructor fixes the title and icon, and after that they can
 * only be read.
 */
package com.telvonix.model;

/**
 * A navigation drawer entry: its title and icon resource id (0 for none).
 */
public class NavigationDrawerItem {

	private String mTitle;
	private int mIcon;

	public NavigationDrawerItem(String title, int icon) {
		mTitle = title;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}

}
