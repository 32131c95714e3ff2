/*
 * Models a store as keyed CoreObject values: name, address, logo URLs and coordinates. Its primary
 * key, name key and entity id tie it to the hhi_store table. getNextStoreId hands out local
 * negative ids from a preferences counter. getSyncValueMap builds the map sent for sync under the
 * stores key.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Store extends CoreObject implements Item,DBObject, Attribute, User, Syncable{

	public static final String STORE_ID 				="storeId";
	public static final String STORE_NAME 				="storeName";
	public static final String CHECK_VALUE				="checkvalue";
	public static final String ADDRESS					="address";
	public static final String STORE_LOGO_URL			="storeLogoURL";
	public static final String STORE_LOGO_OFFLINE_URL	="storeLogoOfflineURL";
	public static final String LATITUDE	 				="latitude";	
	public static final String LONGITUDE 				="longitude";

	public static final String TABLE_NAME = "hhi_store";
	private static final String NEXT_STORE_ID = "next store id";

	private static Set<String> keySet = new HashSet<String>();

	static{
		String[] keys = {STORE_ID, STORE_NAME, CHECK_VALUE, ADDRESS, STORE_LOGO_URL, STORE_LOGO_OFFLINE_URL, LATITUDE, LONGITUDE, USER_ID};
		for (String key : keys) {
			keySet.add(key);
		}
	}

	/**
	 * Counts down from a stored value that defaults to 0 and skips -1. The first call computes
	 * 0-1=-1, bumps it to -2 and saves that; the next calls give -3, then -4. Ids from here are
	 * therefore always -2 or lower.
	 */
	public static int getNextStoreId() {
		AppPreferences prefs = AppPreferences.getInstance(null);
		int storeId = prefs.getIntSharedPreferences(NEXT_STORE_ID, 0);
		storeId = storeId-1;
		if(storeId == -1) storeId=-2;
		prefs.setIntSharedPreferences(NEXT_STORE_ID, storeId);		
		return storeId;
	}

	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}
	@Override
	public int getId() {
		return getIntValue(STORE_ID);
	}
	@Override
	public void setId(int id) {
		setValue(STORE_ID, id);	
	}
	@Override
	public String getName() {
		return getStringValue(STORE_NAME);
	}
	@Override
	public void setName(String name) {
		setValue(STORE_NAME, name);
	}

	public String getCheckValue() {
		return getStringValue(CHECK_VALUE);
	}

	public void setCheckValue(String checkValue) {
		setValue(CHECK_VALUE,checkValue );
	}
	public String getAddress() {
		return getStringValue(ADDRESS);
	}

	public void setAddress(String address) {
		setValue(ADDRESS, address);
	}

	public String getStoreLogoURL() {
		return getStringValue(STORE_LOGO_URL);
	}
	public void setStoreLogoURL(String storeLogoURL) {
		setValue(STORE_LOGO_URL, storeLogoURL);
	}
	public String getStoreOffLineURL() {
		return getStringValue(STORE_LOGO_OFFLINE_URL);
	}
	public void setStoreOffLineURL(String storeLogoOffLineURL) {
		setValue(STORE_LOGO_OFFLINE_URL, storeLogoOffLineURL);
	}

	public void setLatitude(double latitude) {
		setValue(LATITUDE,latitude);
		
	}

	public void setLongitude(double longitude) {
		setValue(LONGITUDE,longitude);
		
	}
	public double getLatitude() {
		return getDoubleValue(LATITUDE);
	}


	public double getLongitude() {
		return getDoubleValue(LONGITUDE);
	}


	@Override
	public String getPrimaryKey() {
		return STORE_ID;
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_STORE;
	}
	@Override
	public String getNameKey() {
		return STORE_NAME;
	}

	@Override
	public int getUserId() {
		return getIntValue(USER_ID);
	}

	@Override
	public void setUserId(int userId) {
		 setValue(USER_ID, userId);
	}
	
	/**
	 * A plain field outside the keyed values and the key set, so it is not stored with the other
	 * values and starts false.
	 */
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getSyncableKey() {
		return "stores";
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		// Name and address go through StringUtil.encodeSpace, and the id is sent as a string, so
		// id 12 becomes "12".
		valueMap.put("storeName", StringUtil.encodeSpace(getName()));
		valueMap.put("storeId", "" +getId());
		valueMap.put("storeAddress", StringUtil.encodeSpace(getAddress()));

		// 0 and -998 mark an unset position
		double latitude = getLatitude();
		// A null is put rather than the key left out, so the latitude key is always present in the
		// map.
		if(latitude == 0 || latitude == -998.0)
			valueMap.put("latitude", null);
		else
			valueMap.put("latitude", latitude);

		double longitude = getLongitude();
		if(longitude == 0 || longitude == -998.0)
			valueMap.put("longitude", null);
		else
			valueMap.put("longitude", longitude);

		return valueMap;
	}
}
