/*
 * Exposes the error details of a parse result for reading and replacing.
 */
package com.telvonix.weblayer;

public interface LLIParseResult {
	Error getErrorDetails();
	void setErrorDetails(Error error);
}
