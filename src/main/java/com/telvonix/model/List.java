/*
 * Models a shopping list as a key/value record stored in hhi_list, holding a name, description,
 * modified date, permission, sharing fields and the owning user id. Ids for new lists come from
 * getNextListId, which counts down from -2 in AppPreferences. The item count is not one of the
 * keys; loadValues fetches it on demand into an ItemCountHolder. The selection flag is a plain
 * field, and getSyncValueMap sends only the name, id and description.
 */
package com.telvonix.model;

import com.telvonix.database.DBHandler;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class List extends CoreObject implements Item,User,DBObject,Syncable {
	

	
	private boolean isSelected;

	public static final String TABLE_NAME 	= "hhi_list";	
	public static final String LIST_ID 		= "listId";
	public static final String LIST_NAME    = "listName";
	public static final String LIST_DESCRIPTION    = "listDescription";
	public static final String MODIFIED_DATE 	= "modifiedDate";
	public static final String PERMISSION 		= "permission";
	public static final String SHARED_FROM 		= "shredFrom";
	public static final String SHARED_TO 		= "sharedTo";
	private static final String NEXT_LIST_ID  = "next list id";
	/**
	 * Shared static set that getKeyNames returns as it is. "userId" is added as a literal string,
	 * matching the key that getUserId and setUserId use.
	 */
	private static Set<String> keySet = new HashSet<String>();
	
	static {
		keySet.add(LIST_ID);		
		keySet.add(LIST_NAME);		
		keySet.add(MODIFIED_DATE);
		keySet.add(PERMISSION);
		keySet.add(SHARED_FROM);
		keySet.add(SHARED_TO);
		keySet.add("userId");
		keySet.add(LIST_DESCRIPTION);
	}
	
	/**
	 * On a fresh counter the first call returns -2 (0 minus 1, with -1 skipped), and later calls
	 * return -3, -4 and so on. Each value is saved before it is returned.
	 */
	public static int getNextListId() {
		AppPreferences  appPrefs  = AppPreferences.getInstance(null);
		int listid=  appPrefs.getIntSharedPreferences(NEXT_LIST_ID,0);
		listid = listid - 1;
		if(listid == -1 ){
			listid = -2;
		}
		appPrefs.setIntSharedPreferences(NEXT_LIST_ID,listid);
		return listid;
	}
	
	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	@Override
	public int getId() {
		return getIntValue(LIST_ID);
	}

	@Override
	public void setId(int id) {
		setValue(LIST_ID, id);
	}

	@Override
	public String getName() {
		return getStringValue(LIST_NAME);
	}

	
	@Override
	public void setName(String name) {
		setValue(LIST_NAME, name);
	}
	
	public String getDescription(){
		return getStringValue(LIST_DESCRIPTION);
	}
	
	public void setDescription(String desc){
		setValue(LIST_DESCRIPTION,desc);
	}

	public String getModifiedDate() {
		return getStringValue(MODIFIED_DATE);
	}
	
	public void setModifiedDate(String modifiedDate) {
		setValue(MODIFIED_DATE, modifiedDate);
	}
	
	public int getPermission() {
		return getIntValue(PERMISSION);
	}
	
	public void setPermission(int permission) {
		setValue(PERMISSION, permission);
	}
	
	public String getSharedFrom() {
		return getStringValue(SHARED_FROM);
	}
	
	public void setSharedFrom(String sharedFrom) {
		setValue(SHARED_FROM, sharedFrom);
	}
	
	public String getSharedTo() {
		return getStringValue(SHARED_TO);
	}
	
	public void setSharedTo(String sharedTo) {
		setValue(SHARED_TO, sharedTo);
	}

	@Override
	public int getUserId() {
		return getIntValue("userId");
	}

	@Override
	public void setUserId(int userId) {
		setValue("userId", userId);
		
	}

	/**
	 * Stores the id as a string under the same key that getUserId reads as an int.
	 */
	public void setUserId(String userId) {
		setValue("userId", userId);
	}

	@Override
	public String getTableName() {
		return List.TABLE_NAME;
	}

	@Override
	public String getPrimaryKey() {
		return LIST_ID;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_LIST;
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		// Sends only three entries: the encoded name, the id as text (so -2 becomes "-2"), and the
		// encoded description. The description goes under "listDesc", which differs from the
		// LIST_DESCRIPTION column name.
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put(LIST_NAME, StringUtil.encodeSpace(getName()));
		valueMap.put(LIST_ID, ""+getId());
		valueMap.put("listDesc", StringUtil.encodeSpace(getDescription()));
		return valueMap;
	}

	@Override
	public String getSyncableKey() {
		return "lists";
	}
	
	/**
	 *  Holds the number of items in the list.
	 */
	public class ItemCountHolder{
		int itemsCount;
		
		public int getItemsCount() {
			return itemsCount;
		}
	}
	
	/**
	 * Null until loadValues runs; each loadValues call replaces it with a fresh count read from
	 * DBHandler.
	 */
	private ItemCountHolder valueHolder;
	public ItemCountHolder getValueHolder() {
		return valueHolder;
	}
	
	/**
	 * Loads the items count for the current list
	 */
	public void loadValues() {
		valueHolder = new ItemCountHolder();
		valueHolder.itemsCount = DBHandler.getInstance().getItemsCount(getId());
	}

	/**
	 * Returns whether the list belongs to user id 1.
	 */
	public boolean isDefault() {
		return getUserId() == DEFAULT_USER_LIST;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setSelected(boolean select) {
		this.isSelected = select;
	}

}
