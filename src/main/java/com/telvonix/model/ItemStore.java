/*
 * Links one item to one store as a three-key record (map id, store id, item id) kept in
 * hhi_item_store. New map ids come from getNextItemStoreMapId, which counts down from -2 in
 * AppPreferences. getSyncValueMap returns null rather than a value map.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ItemStore extends CoreObject implements DBObject,Syncable {

	public static final String TABLE_NAME = "hhi_item_store";
	public static final String ITEM_STORE_MAP_ID = "itemStoreMapId";
	public static final String STORE_ID = "storeId";
	public static final String ITEM_ID = "itemId";
	/**
	 * Preference key under which the last issued map id is saved; its text is the same as the
	 * column name.
	 */
	private static final String ITEM_STORE_MAP_ID_TEXT = "itemStoreMapId";
	private static Set<String> keySet = new HashSet<String>();
	
	static {
		keySet.add(ITEM_STORE_MAP_ID);
		keySet.add(STORE_ID);
		keySet.add(ITEM_ID);
	}
	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}
	
	/**
	 * Uses the same countdown as the other id generators: a stored 0 gives -2, skipping -1, then
	 * -3, and each result is written back before it is returned.
	 */
	public static int getNextItemStoreMapId() {
		AppPreferences  appPrefs  = AppPreferences.getInstance(null);
		int itemStoreMapId=  appPrefs.getIntSharedPreferences(ITEM_STORE_MAP_ID_TEXT,0);
		itemStoreMapId = itemStoreMapId - 1;
		if(itemStoreMapId == -1 ){
			itemStoreMapId = -2;
		}
		appPrefs.setIntSharedPreferences(ITEM_STORE_MAP_ID_TEXT,itemStoreMapId);
		return itemStoreMapId;
	}
	

	public int getItemStoreMapId() {
		return getIntValue(ITEM_STORE_MAP_ID);
	}

	public void setItemStoreMapId(int itemStoreMapId) {
		setValue(ITEM_STORE_MAP_ID, itemStoreMapId);
	}

	public int getStoreId() {
		return getIntValue(STORE_ID);
	}

	public void setStoreId(int storeId) {
		setValue(STORE_ID, storeId);
	}


	public int getItemId() {
		return getIntValue(ITEM_ID);
	}

	public void setItemId(int itemId) {
		setValue(ITEM_ID, itemId);
	}


	@Override
	public String getPrimaryKey() {
		return ITEM_STORE_MAP_ID;
	}

	
	@Override
	public String getTableName() {
		return ItemStore.TABLE_NAME;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_ITEM_STORE;
	}

	@Override
	public String getSyncableKey() {
		return "itemStores";
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		return null;
	}

}
