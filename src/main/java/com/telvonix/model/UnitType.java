/*
 * Models a unit type with an id, a name and a user id as keyed values, tied to the hhi_unittype
 * table. getNextUnitId gives negative local ids from a preferences counter. getSyncValueMap
 * supplies the name and id sent under the units key.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UnitType extends CoreObject implements User, Item,DBObject, Attribute, Syncable{
	public static final String UNIT_ID="unitId";
	public static final String UNIT_NAME="unitName";

	public static final String TABLE_NAME = "hhi_unittype";

	private static final String NEXT_UNIT_ID = "next unit id";

	private static Set<String> keySet = new HashSet<String>();

	static{
		// USER_ID comes from the User interface, so unit types share that key with other users of
		// it.
		String[] keys = {UNIT_ID, UNIT_NAME, USER_ID};
		for (String key : keys) {
			keySet.add(key);
		}
	}

	public static int getNextUnitId() {
		AppPreferences prefs = AppPreferences.getInstance(null);
		// The default of 0 yields -2 on the first call because -1 is skipped; each later call
		// lowers the stored value by one.
		int unitId = prefs.getIntSharedPreferences(NEXT_UNIT_ID, 0);
		unitId = unitId-1;
		if(unitId == -1) unitId=-2;
		prefs.setIntSharedPreferences(NEXT_UNIT_ID, unitId);		
		return unitId;
	}
	
	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}
	@Override
	public int getId() {
		return getIntValue(UNIT_ID);
	}

	@Override
	public void setId(int id) {
		setValue(UNIT_ID, id);
	}
	@Override
	public String getName() {
		return getStringValue(UNIT_NAME);
	}

	@Override
	public void setName(String name) {
		setValue(UNIT_NAME, name);
	}

	@Override
	public int getUserId() {
		return getIntValue(USER_ID);
	}

	@Override
	public void setUserId(int userId) {
		 setValue(USER_ID, userId);
	}

	@Override
	public String getPrimaryKey() {
		return UNIT_ID;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_UNIT_TYPE;
	}

	@Override
	public String getNameKey() {
		return UNIT_NAME;
	}
	
	@Override
	public String getSyncableKey() {
		return "units";
	}
	
	@Override
	public HashMap<String, Object> getSyncValueMap() {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		// The name goes through StringUtil.encodeSpace, and the id is sent as a string, so id -3
		// becomes "-3".
		valueMap.put("unitName", StringUtil.encodeSpace(getName()));
		valueMap.put("unitId", "" +getId());
		return valueMap;
	}
}
