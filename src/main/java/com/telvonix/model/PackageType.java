/*
 * Models a package type as a record of id, name and owning user id, stored in hhi_packagetype. New
 * ids come from getNextPackageId, which follows the same countdown as items and lists. getNameKey
 * exposes the name column for the Attribute interface. getSyncValueMap sends just the encoded name
 * and the id as text.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Packagetype - determines the type of storage of item.
 *     eg. Plastic, paper box, can etc
 */
public class PackageType extends CoreObject implements Item,User,DBObject,Attribute, Syncable {

	public static final String TABLE_NAME = "hhi_packagetype";	
	public static final String PACKAGE_ID  = "packageId";
	public static final String PACKAGE_NAME  = "packageName";
	
	private static Set<String> keySet = new HashSet<String>();
	private static final String NEXT_PACKAGE_ID  = "next package id";
	
	static {
		keySet.add(PACKAGE_ID);		
		keySet.add(PACKAGE_NAME);
		keySet.add("userId");
	}
    /**
     * Reads the last id saved under its own preference key (0 if none), subtracts one and skips
     * -1, so the sequence runs -2, -3, -4. The new value is saved before it is returned.
     */
    public static int getNextPackageId() {
    	AppPreferences  appPrefs  = AppPreferences.getInstance(null);
		int packageid=  appPrefs.getIntSharedPreferences(NEXT_PACKAGE_ID,0);
		packageid = packageid - 1;
		if(packageid == -1 ){
			packageid = -2;
		}
		appPrefs.setIntSharedPreferences(NEXT_PACKAGE_ID,packageid);
		return packageid;
	}
	
	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	@Override
	public int getId() {
		return getIntValue(PACKAGE_ID);
	}
	
	@Override
	public void setId(int id) {
		setValue(PACKAGE_ID, id);
	}
	
	@Override
	public String getName() {
		return getStringValue(PACKAGE_NAME);
	}
	
	@Override
	public void setName(String name) {
		setValue(PACKAGE_NAME, name);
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
		return PackageType.TABLE_NAME;
	}

	@Override
	public String getPrimaryKey() {
		return PACKAGE_ID;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_PACKAGE;
	}

	@Override
	public String getNameKey() {
		return PACKAGE_NAME;
	}

	@Override
	public String getSyncableKey() {
		return "packages";
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put(PACKAGE_NAME, StringUtil.encodeSpace(getName()));
		// The id is sent as a string, so -2 becomes "-2".
		valueMap.put(PACKAGE_ID, ""+getId());
		return valueMap;
	}

}
