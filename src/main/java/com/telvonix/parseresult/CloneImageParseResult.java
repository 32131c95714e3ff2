/*
 * Passes back a clone-image response as an untyped map; the map is null until setResultMap runs,
 * and the getter returns that same map, not a copy.
 */
package com.telvonix.parseresult;

import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.HashMap;

public class CloneImageParseResult implements LLIParseResult 
{

	@Override
	public void setErrorDetails(Error errorDetails) 
	{
		
		
	}

	@Override
	public Error getErrorDetails() {
		
		return null;
	}
	
	private HashMap<String, Object> resultMap;
	
	
	public void setResultMap(HashMap<String, Object> resultMap) {
		this.resultMap = resultMap;
	}
	
	
	public HashMap<String, Object> getResultMap() 
	{
		return resultMap;
	}

}
