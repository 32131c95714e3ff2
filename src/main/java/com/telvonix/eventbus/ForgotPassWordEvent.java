/*
 * Event bus message carrying only the email for the forgot-password request.
 */
package com.telvonix.eventbus;

public class ForgotPassWordEvent {
	public String email;
}
