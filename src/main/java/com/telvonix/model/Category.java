/*
 * Represents a category row in the same way as Brand. The name and id are held in CoreObject's
 * map, with a table and a primary key for storage and a "categories" sync key with a value map for
 * upload. getNextCategoryId counts down its own preference entry to produce local ids.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Category extends CoreObject implements User, Item, DBObject, Syncable, Attribute {

	public static final String CATEGORY_NAME = "categoryName";
	public static final String CATEGORY_ID = "categoryId";
	public static final String TABLE_NAME = "hhi_category";
	public static final String NEXT_CATEGORY_ID = "next CATEGORY id";

	private static Set<String> keySet = new HashSet<String>();
	static {
		String[] keys = { CATEGORY_ID, CATEGORY_NAME, "userId" };
		for (String key : keys) {
			keySet.add(key);
		}
	}

	public static int getNextCategoryId() {
		AppPreferences pref = AppPreferences.getInstance(null);
		// This counter is separate from the brand counter, so a brand and a category can both
		// receive -2. It skips -1, giving -2, -3 and -4 on successive calls from an unset value.
		int categoryid = pref.getIntSharedPreferences(NEXT_CATEGORY_ID, 0) - 1;
		if (categoryid == -1) {
			categoryid = -2;
		}
		pref.setIntSharedPreferences(NEXT_CATEGORY_ID, categoryid);
		return categoryid;
	}

	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	@Override
	public int getId() {
		return getIntValue(CATEGORY_ID);
	}

	@Override
	public void setId(int id) {
		setValue(CATEGORY_ID, id);
	}

	@Override
	public String getName() {
		return getStringValue(CATEGORY_NAME);
	}

	@Override
	public void setName(String name) {
		setValue(CATEGORY_NAME, name);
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
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getPrimaryKey() {
		return CATEGORY_ID;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_CATEGORY;
	}

	@Override
	public String getSyncableKey() {
		// Matches the key that ChangeLog.getEntityKey returns for ENTITY_TABLE_CATEGORY, so logged
		// changes and uploads use the same name.
		return "categories";
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		// The name is space-encoded and the id is turned into a string, so id -2 is sent as "-2".
		valueMap.put(CATEGORY_NAME, StringUtil.encodeSpace(getName()));
		valueMap.put(CATEGORY_ID, "" + getId());
		return valueMap;
	}

	@Override
	public String getNameKey() {
		return CATEGORY_NAME;
	}

}
