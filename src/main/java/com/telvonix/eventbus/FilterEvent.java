/*
 * Event bus message carrying the list of filter categories to apply.
 */
package com.telvonix.eventbus;

import com.telvonix.model.FilterCategory;

import java.util.ArrayList;

public class FilterEvent {
	public ArrayList<FilterCategory> filterCategories;
}
