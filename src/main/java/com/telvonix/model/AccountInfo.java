/*
 * Exposes an account record kept in CoreObject's key-value map through typed getters. The static
 * key set names every field an account may hold. Each getter reads one key: string values are
 * decoded from HTML, and numbers and booleans are converted by CoreObject. Values are written only
 * through the inherited setValue or setDictionary.
 */
package com.telvonix.model;

import java.util.HashSet;
import java.util.Set;

public class AccountInfo extends CoreObject {

	public static final String USER_NAME = "userName";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String PHONE = "phone";
	public static final String IS_SUBSCRIBED = "isSubscribed";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String STATUS = "status";
	public static final String CREATED_DATE = "createdDate";
	public static final String UPDATED_DATE = "updatedDate";
	public static final String USER_ID = "userId";
	public static final String DEVICE = "device";
	public static final String DEVICEID = "deviceId";
	public static final String ISPURCHASED = "isPurchased";
	public static final String NO_OF_PURCHASE = "noOfPurchase";
	public static final String SCAN_COUNTER = "scanCounter";
	
	/**
	 * One set is built once in the static block and returned by getKeyNames to every instance, so
	 * a change a caller makes to it applies to all accounts.
	 */
	private static Set<String> keySet = new HashSet<String>();
	static {
		String[] keys = { USER_NAME, EMAIL, PASSWORD, PHONE, CREATED_DATE, UPDATED_DATE,
				STATUS, IS_SUBSCRIBED, USER_ID, FIRST_NAME, LAST_NAME, DEVICE, DEVICEID,
				ISPURCHASED, NO_OF_PURCHASE, SCAN_COUNTER };
		for (String key : keys) {
			keySet.add(key);
		}
	}

	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}
	
	public String getUserName() {
		return getStringValue(USER_NAME);
	}
	
	public String getEmail() {
		return getStringValue(EMAIL);
	}
	
	public String getPassword() {
		return getStringValue(PASSWORD);
	}
	
	public String getPhone() {
		// Phone, first name and last name fall back to an empty string, while the other string
		// getters return null when their key is absent.
		return getStringValue(PHONE, "");
	}
	
	public String getCreatedDate() {
		return getStringValue(CREATED_DATE);
	}
	
	public String getUpdatedDate() {
		return getStringValue(UPDATED_DATE);
	}
	
	public String getStatus() {
		return getStringValue(STATUS);
	}
	
	public String getSubscribed() {
		return getStringValue(IS_SUBSCRIBED);
	}
	
	public String getUserId() {
		return getStringValue(USER_ID);
	}
	
	public String getFirstName() {
		return getStringValue(FIRST_NAME, "");
	}
	
	public String getLastName() {
		return getStringValue(LAST_NAME, "");
	}
	
	public String getDevice() {
		return getStringValue(DEVICE);
	}
	
	public String getDeviceId() {
		return getStringValue(DEVICEID);
	}
	
	public boolean isPurchased() {
		// An absent key gives false; a string value is true only if it equals "true", ignoring
		// case.
		return getBooleanValue(ISPURCHASED);
	}
	
	public int getNoOfPurchase() {
		// An absent or unparsable value gives 0; for example "3" yields 3.
		return getIntValue(NO_OF_PURCHASE);
	}
}
