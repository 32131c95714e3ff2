package com.telvonix.eventbus;

public class UpdateProfileEvent {
	public String userId;
	public String userName;
	public String firstName = "";
	public String lastName = "";
	public String phone = "";
	public String password;
	public String emailId;

}
