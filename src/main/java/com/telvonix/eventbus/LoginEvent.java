/*
 * Event bus message carrying the user name and password entered for login.
 */
package com.telvonix.eventbus;

public class LoginEvent {
	public String userName;
	public String password;
}
