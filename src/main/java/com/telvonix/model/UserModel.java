/*
 * Holds a user's email and an integer permission as keyed CoreObject values. Its static key set
 * holds just those two keys and is shared by all instances.
 */
package com.telvonix.model;

import java.util.HashSet;
import java.util.Set;

public class UserModel extends CoreObject {

	public static final String EMAIL ="email";
	public static final String PERMISSION ="permission";
	
	private static Set<String> keynames = new HashSet<String>();
	
	static{
		String[] keys = { EMAIL,PERMISSION};
		for (String key : keys) {
			keynames.add(key);
		}
	}
	
	public String getEmail(){
		return getStringValue(EMAIL);
	}
	
	public void setEmail(String email){
		setValue(EMAIL,email);
	}
	
	/**
	 * Reads the same permission key that setPermission writes.
	 */
	public int getPermissionType(){
		return getIntValue(PERMISSION);
	}
	
	public void setPermission(int permission){
		setValue(PERMISSION,permission);
	}

	@Override
	public Set<String> getKeyNames() {
		return keynames;
	}
	
}
