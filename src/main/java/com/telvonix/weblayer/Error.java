/*
 * Holds a success flag and an error code and title that callers can read and replace.
 */
package com.telvonix.weblayer;

public interface Error {

	boolean isSuccess();
	
	String getErrorCode();
	void setErrorCode(String errorCode);
	
	String getErrorTitle();
	void setErrorTitle(String errorTitle);
	
}
