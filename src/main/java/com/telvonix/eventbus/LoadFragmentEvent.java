/*
 * Event bus message asking for a fragment by a code from 1 to 12, with a payload object and an
 * IListFragment reference.
 */
package com.telvonix.eventbus;

import com.telvonix.fragment.IListFragment;

public class LoadFragmentEvent {
	
	public static final int FRAGMENT_LOGIN = 1;
	public static final int FRAGMENT_REGISTER = 2;
	public static final int FRAGMENT_ADD_LIST = 3;
	public static final int FRAGMENT_CLONE_LIST = 4;
	public static final int FRAGMENT_EDIT_LIST = 5;
	public static final int FRAGMENT_REMOVE_LIST = 6;
	public static final int FRAGMENT_FILTER_FRAGMENT = 7;
	public static final int FRAGMENT_PRODUCT_DETAILS = 8;
	public static final int FRAGMENT_SHOW_LIST = 9;
	public static final int FRAGMENT_SHOW_IMAGE = 10;
	public static final int FRAGMENT_REMOVE_IMAGE = 11;
	public static final int FRAGMENT_SEARCH_RESULT = 12;
	
	/**
	 * Left unset, type stays 0, which matches no FRAGMENT_ constant.
	 */
	public int type;
	
	public Object obj;
	
	public IListFragment fragment;
}
