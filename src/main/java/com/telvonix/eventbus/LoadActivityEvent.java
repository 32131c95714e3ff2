/*
 * Event bus message naming a screen to open by a code from 100 to 123, with an optional payload
 * object and a share list id.
 */
package com.telvonix.eventbus;

public class LoadActivityEvent {

	/**
	 * Codes start at 100, so none equals LoadFragmentEvent's 1 to 12 or SearchEvent's 200 and 201.
	 */
	public static final int ACTIVITY_MY_PROFILE = 100;
	public static final int ACTIVITY_MY_HOME = 101;
	public static final int ACTIVITY_PRODUCT_LIST = 102;
	public static final int ACTIVITY_PRODUCT_DETAILS = 103;
	public static final int ACTIVITY_SCANNER_CATEGORY = 104;
	public static final int ACTIVITY_SEARCH_PRODUCT = 105;
	public static final int ACTIVITY_NEW_PRODUCT = 106;
	public static final int ACTIVITY_SCANNER_PRODUCTLIST = 107;
	public static final int ACTIVITY_SCANNER_PRODUCT_DETAIL = 108;
	public static final int ACTIVITY_SCANNER_FROM_BARCODE = 109;
	public static final int ACTIVITY_FAVOIRTE_PRODUCT_DETAILS = 110;
	public static final int ACTIVITY_FAVORITE_PRODUCTLIST = 111;
	public static final int ACTIVITY_PRODUCT_DETAILS_SHOP = 112;
	public static final int ACTIVITY_FAVOIRTE_PRODUCT_DETAILS_HOME = 113;
	public static final int ACTIVITY_SCANNER_PRODUCT_ADD = 114;
	public static final int ACTIVITY_SCANNER_PURCHASE_FROM_CATEGORY = 115;
	public static final int ACTIVITY_PURCHASE_TO_PRO = 116;
	/**
	 * The sequence skips from 116 to 118, so no constant has the value 117.
	 */
	public static final int ACTIVITY_GET_EMAIL = 118;
	public static final int ACTIVITY_SHARE_LIST = 119;
	public static final int ACTIVITY_SHARE_LIST_PRODUCT_LIST = 120;
	public static final int ACTIVITY_PURCHASE_TO_PRO_HOME = 121;
	public static final int ACTIVITY_MY_PROFILE_UPGRADE_SHARE = 122;
	public static final int ACTIVITY_MY_PROFILE_UPGRADE_SCAN = 123;


	public Object object;

	public int activity;
	
	/**
	 * A plain int, so it reads 0 when an event is posted without setting it.
	 */
	public int shareListId;
}
