/*
 * Holds a response as a public string-to-object map, which the parsing code fills directly; typed
 * getters then read the lists, categories, brands, units, packages and stores entries back as
 * string-to-string maps.
 */
package com.telvonix.parseresult;

import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.HashMap;

public class AddAtributeParseResult implements LLIParseResult {
	
	public AddAtributeParseResult() {
		resultMap = new HashMap<String, Object>();
	}
	
	public HashMap<String , Object> resultMap;
	
	/**
	 * Each getter returns null when its key is absent; a stored value that is not a HashMap fails
	 * the cast with a ClassCastException.
	 */
	public HashMap<String, String> getListAdded() {
		return (HashMap<String, String>) resultMap.get("lists");
	}
	public HashMap<String, String> getCategoryAdded() {
		return (HashMap<String, String>) resultMap.get("categories");
	}
	public HashMap<String, String> getBrandAdded() {
		return (HashMap<String, String>) resultMap.get("brands");
	}
	public HashMap<String, String> getUnitAdded() {
		return (HashMap<String, String>) resultMap.get("units");
	}
	public HashMap<String, String> getPackageAdded() {
		return (HashMap<String, String>) resultMap.get("packages");
	}
	public HashMap<String, String> getStoreAdded() {
		return (HashMap<String, String>) resultMap.get("stores");
	}

	@Override
	public void setErrorDetails(Error errorDetails) {
		
	}

	@Override
	public Error getErrorDetails() {
		return null;
	}

}
