/*
 * Event bus message naming a store by id and whether to edit (0) or delete (1) it; an unset
 * editType reads as edit.
 */
package com.telvonix.eventbus;

public class StoreEditEvent {
	
	public static final int TYPE_EDIT = 0;
	public static final int TYPE_DELETE = 1;

	public int storeId;
	public int editType;
}
