/*
 * Event bus message carrying profile fields for an update; the name parts and phone start empty
 * rather than null.
 */
package com.telvonix.eventbus;

public class UpdateProfileEvent {
	public String userId;
	public String userName;
	public String firstName = "";
	public String lastName = "";
	public String phone = "";
	// The password's md5, as the server and account.txt keep it.
	public String password;
	public String emailId;

}
