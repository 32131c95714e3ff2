/*
 * Event bus message carrying user name, password and email for registration.
 */
package com.telvonix.eventbus;

public class RegisterEvent {
	public String userName;
	public String password;
	public String emailId;
}
