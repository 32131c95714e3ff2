/*
 * Records one change to a stored row: which table it touched (an Entity code), which row, whether
 * it was an insert, delete or update, and when. The record is itself stored in its own table,
 * keyed by logId. getEntityKey turns the table code into the sync key that the Syncable classes
 * use, for example "brands" for Brand.
 */
package com.telvonix.model;

import java.util.HashSet;
import java.util.Set;

public class ChangeLog extends CoreObject implements DBObject, User {

	public static final String TABLE_NAME = "hhi_changeLog";

	/**
	 * These codes are stored under CHANGE_TYPE and read back by getChangedType.
	 */
	public static final int CHANGE_TYPE_INSERT = 200;
	public static final int CHANGE_TYPE_DELETE = 201;
	public static final int CHANGE_TYPE_UPDATE = 202;

	public static String LOG_ID = "logId";
	public static String ENTITY_ID = "entityId";
	public static String CHANGE_TYPE = "changeType";
	public static String MODIFIED_DATE = "modifiedDate";
	public static String ENTITY_ROW_ID = "entityRowId";

	private static Set<String> keySet = new HashSet<String>();
	static {
		String[] keys = { LOG_ID, ENTITY_ID, ENTITY_ROW_ID, CHANGE_TYPE,
				MODIFIED_DATE, "userId" };
		for (String key : keys) {
			keySet.add(key);
		}
	}

	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	public int getLogId() {
		return getIntValue(LOG_ID);
	}

	public void setLogId(int logId) {
		setValue(LOG_ID, logId);
	}

	@Override
	public int getEntityId() {
		return getIntValue(ENTITY_ID);
	}

	public void setEntityId(int entityId) {
		setValue(ENTITY_ID, entityId);
	}

	public int getEntityRowId() {
		return getIntValue(ENTITY_ROW_ID);
	}

	public void setEntityRowId(int entityRowId) {
		setValue(ENTITY_ROW_ID, entityRowId);
	}

	public int getChangedType() {
		return getIntValue(CHANGE_TYPE);
	}

	public void setChangedType(int changedType) {
		setValue(CHANGE_TYPE, changedType);
	}

	public String getModifiedDate() {
		return getStringValue(MODIFIED_DATE);
	}

	public void setModifiedDate(String modifiedDate) {
		setValue(MODIFIED_DATE, modifiedDate);
	}

	@Override
	public int getUserId() {
		return getIntValue("userId");
	}

	@Override
	public void setUserId(int userId) {
		setValue("userId", userId);
	}

	@Override
	public String getPrimaryKey() {
		return LOG_ID;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the sync key for the logged table. List, brand, category, image, item details,
	 * package, store and unit type each have a key. Background image, invitation, template and
	 * item store give an empty string. Any other code, such as ENTITY_TABLE_GUESTS (112), leaves
	 * the result null.
	 */
	public String getEntityKey() {
		String key = null;
		int entityType = getEntityId();
		switch (entityType) {
		case Entity.ENTITY_TABLE_BRAND:
			key = "brands";
			break;
		case Entity.ENTITY_TABLE_CATEGORY:
			key = "categories";
			break;
		case Entity.ENTITY_TABLE_IMAGE:
			key = "images";
			break;
		case Entity.ENTITY_TABLE_ITEM_DETAILS:
			key = "items";
			break;
		case Entity.ENTITY_TABLE_PACKAGE:
			key = "packages";
			break;
		case Entity.ENTITY_TABLE_STORE:
			key = "stores";
			break;
		case Entity.ENTITY_TABLE_UNIT_TYPE:
			key = "units";
			break;
		case Entity.ENTITY_TABLE_BACKGROUND_IMAGE:
			key = "";

			break;
		case Entity.ENTITY_TABLE_INVITATION:
			key = "";

			break;
		case Entity.ENTITY_TABLE_LIST:
			key = "lists";

			break;
		case Entity.ENTITY_TABLE_TEMPLATE:
			key = "";

			break;
		case Entity.ENTITY_TABLE_ITEM_STORE:
			key = "";

			break;
		}
		return key;
	}

}
