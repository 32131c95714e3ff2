/*
 * Represents a brand row. The name and id are held in CoreObject's map, and the class supplies a
 * table, a primary key and an entity code for storage, plus a sync key and a value map for upload.
 * getNextBrandId hands out locally generated ids from a counter kept in shared preferences.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Brand extends CoreObject implements User, Item, DBObject, Attribute, Syncable {

	public static final String BRAND_NAME = "brandName";
	public static final String BRAND_ID = "brandId";
	public static final String TABLE_NAME = "hhi_brand";
	private static final String NEXT_BRAND_ID = "next brand id";

	private static Set<String> keySet = new HashSet<String>();
	static {
		String[] keys = { BRAND_ID, BRAND_NAME, "userId" };
		for (String key : keys) {
			keySet.add(key);
		}
	}
	
	public static int getNextBrandId() {
		AppPreferences pref = AppPreferences.getInstance(null);
		// Decrements the stored counter and skips -1: from an unset preference the first call
		// returns -2 and stores it, the next returns -3, then -4.
		int brandId = pref.getIntSharedPreferences(NEXT_BRAND_ID, 0) - 1;
		if (brandId == -1) {
			brandId = -2;
		}
		pref.setIntSharedPreferences(NEXT_BRAND_ID, brandId);
		return brandId;
	}

	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	@Override
	public int getId() {
		return getIntValue(BRAND_ID);
	}

	@Override
	public void setId(int id) {
		setValue(BRAND_ID, id);
	}

	@Override
	public String getName() {
		return getStringValue(BRAND_NAME);
	}

	@Override
	public void setName(String name) {
		setValue(BRAND_NAME, name);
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
		return BRAND_ID;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_BRAND;
	}

	@Override
	public String getNameKey() {
		return BRAND_NAME;
	}

	@Override
	public String getSyncableKey() {
		// This is the same key that ChangeLog.getEntityKey gives for ENTITY_TABLE_BRAND.
		return "brands";
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		// Spaces in the name pass through StringUtil.encodeSpace, and the id is sent as a string,
		// so 7 becomes "7".
		valueMap.put(BRAND_NAME, StringUtil.encodeSpace(getName()));
		valueMap.put(BRAND_ID, "" + getId());
		return valueMap;
	}

}
