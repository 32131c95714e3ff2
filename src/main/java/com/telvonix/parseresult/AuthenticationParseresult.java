package com.telvonix.parseresult;

import com.telvonix.model.AccountInfo;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

/**
 * This class contains the information about the user from the response server
 * of a successful user authentication 
 *
 */
public class AuthenticationParseresult implements LLIParseResult {
	/**
	 * Both fields stay null until set, so callers must check before use.
	 */
	private AccountInfo info = null;
	private String cookie = null;

	public AccountInfo getInfo() {
		return info;
	}

	public void setInfo(AccountInfo info) {
		this.info = info;
	}

	// Needed to implement the LLIParseResult interfaces
	@Override
	public void setErrorDetails(Error error) {

	}
	
	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	// Needed to implement the LLIParseResult interfaces
	@Override
	public Error getErrorDetails() {
		// No error is stored, so this always returns null.
		return null;
	}
}
