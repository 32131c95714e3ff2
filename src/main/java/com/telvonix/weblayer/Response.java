/*
 * Carries the outcome of one request back to its callback: the parse result, the request
 * identifier, the result code and a background flag.
 */
package com.telvonix.weblayer;

public class Response {

	private LLIParseResult parseResult;

	private String identifier = null;

	/**
	 * -1 means no code has been set yet; LLIClient.Execute stores the HTTP status here.
	 */
	private int resultCode = -1;

	private boolean isBackround = false;

	public LLIParseResult getParseResult() {
		return this.parseResult;
	}

	public void setParseResult(LLIParseResult parseResult) {
		this.parseResult = parseResult;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public boolean isBackround() {
		return isBackround;
	}

	public void setBackround(boolean isBackround) {
		this.isBackround = isBackround;
	}

}
