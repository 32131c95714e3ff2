/*
 * Carries a response as a public map that the caller fills; getListItemAdded reads the "items"
 * entry as a string map and gives null if that key was never put.
 */
package com.telvonix.parseresult;

import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.HashMap;

public class AddItemParseResult implements LLIParseResult {
	
	public AddItemParseResult() {
		resultMap = new HashMap<String, Object>();
	}
	
	public HashMap<String , Object> resultMap;
	
	public HashMap<String, String> getListItemAdded() {
		return (HashMap<String, String>) resultMap.get("items");
	}

	@Override
	public void setErrorDetails(Error errorDetails) {
		
	}

	@Override
	public Error getErrorDetails() {
		return null;
	}

}
