/*
 * Push-messaging constants: the message payload key, the project identifier and the app server
 * endpoint.
 */
package com.telvonix.gcm;

public interface Config {

	public final static String MESSAGE_KEY = "message";
	public final static String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	public final static String APP_SERVER_URL = "http://192.168.1.17/gcm/gcm.php?shareRegId=1";
}
