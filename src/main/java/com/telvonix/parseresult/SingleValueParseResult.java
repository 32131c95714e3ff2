/*
 * Holds one message string and optional error details behind LLIParseResult. Both stay null until
 * set and are independent of each other.
 */
package com.telvonix.parseresult;

import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

/**
 * The one message of a reply: its "result", or its "error" for a failed request, whose details
 * WebServiceTask stores here too.
 */
public class SingleValueParseResult implements LLIParseResult {

	private String message;
	private Error errorDetails;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Error getErrorDetails() {
		return errorDetails;
	}

	@Override
	public void setErrorDetails(Error errorDetails) {
		this.errorDetails = errorDetails;
	}
}
