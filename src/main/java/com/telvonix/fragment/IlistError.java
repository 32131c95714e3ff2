/*
 * Holds one request failure's code and title through setters, and derives success only from
 * whether a code has been set.
 */
package com.telvonix.fragment;

import com.telvonix.weblayer.Error;

/**
 * A failed request: errorCode is the HTTP status as text and errorTitle the server's message.
 */
public class IlistError implements Error {

	private String errorCode;
	private String errorTitle;

	/**
	 * True only while no error code is set.
	 */
	@Override
	public boolean isSuccess() {
		// An error that has a title but no code still counts as success, and setting the code back
		// to null makes it succeed again.
		return errorCode == null;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getErrorTitle() {
		return errorTitle;
	}

	@Override
	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}
}
