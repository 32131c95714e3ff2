/*
 * Numeric codes from 100 to 112 that identify each stored table. getEntityId returns the code for
 * an object's table, and ChangeLog stores these codes to record which table a change touched.
 */
package com.telvonix.model;

public interface Entity {

	public static final int ENTITY_TABLE_LIST = 100;
	public static final int ENTITY_TABLE_BRAND = 101;
	public static final int ENTITY_TABLE_CATEGORY = 102;
	public static final int ENTITY_TABLE_IMAGE = 103;
	public static final int ENTITY_TABLE_ITEM_DETAILS = 104;
	public static final int ENTITY_TABLE_PACKAGE = 105;
	public static final int ENTITY_TABLE_UNIT_TYPE = 106;
	public static final int ENTITY_TABLE_BACKGROUND_IMAGE = 107;
	public static final int ENTITY_TABLE_INVITATION = 108;
	public static final int ENTITY_TABLE_TEMPLATE = 109;
	public static final int ENTITY_TABLE_ITEM_STORE = 110;
	public static final int ENTITY_TABLE_STORE = 111;
	public static final int ENTITY_TABLE_GUESTS = 112;

	int getEntityId();
}
