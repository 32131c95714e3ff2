/*
 * Event bus message pairing an untyped payload with one of four list action codes, numbered 1 to
 * 4.
 */
package com.telvonix.eventbus;

public class AddAttributeEvent {

	public Object obj;
	public int type;

	public static final int ATTRIBUTE_TYPE_LIST = 1;
	public static final int ATTRIBUTE_TYPE_CLONE_LIST = 2;
	public static final int ATTRIBUTE_TYPE_EDIT_LIST = 3;
	public static final int ATTRIBUTE_TYPE_REMOVE_LIST = 4;

}
