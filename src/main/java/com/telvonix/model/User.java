/*
 * Gives the shared userId key, a default list value, a guest user id and user id accessors.
 */
package com.telvonix.model;

public interface User {
	
	public static final String USER_ID="userId";
	
	public static final int DEFAULT_USER_LIST = 1;
	public static final int GUEST_USER = -999;

	public int getUserId();
	public void setUserId(int userId);
}
