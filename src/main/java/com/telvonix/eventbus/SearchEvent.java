/*
 * Event bus message whose type picks adding (200) or searching (201) a product.
 */
package com.telvonix.eventbus;

public class SearchEvent {

	public static final int ADD_PRODUCT = 200;
	public static final int SEARCH_PRODUCT = 201; 
	
	public int type;
}
