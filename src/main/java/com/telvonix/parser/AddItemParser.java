/*
 * Parses a server reply by copying each top-level field of its "result" object, as a string, into
 * a map that is stored in the result's resultMap under "items".
 */
package com.telvonix.parser;

import com.telvonix.parseresult.AddItemParseResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AddItemParser extends LLIParser
{

	public AddItemParser()
	{
		parseResult = new AddItemParseResult();
	}

	public void parse(InputStream stream) throws Exception {
		
		JSONObject jsonRootObject = new JSONObject(inputStreamToString(stream));
		if (jsonRootObject != null) {
			JSONObject resultObject = jsonRootObject.getJSONObject("result");
			
			if (resultObject != null) {
				
				HashMap<String, String> listMap  = getMap(resultObject);
				((AddItemParseResult) parseResult).resultMap.put("items", listMap);
				
				

			}
		}
	}

	/**
	 * Walks every top-level key of the given object. If reading one value throws, the map built so
	 * far is returned, so a partial map is possible.
	 */
	private HashMap<String,String> getMap(JSONObject rootObj){

		Iterator<String> keys=null;
		HashMap <String,String> map = null;
		try{
			keys = rootObj.keys();
			map=new HashMap<String, String>();
			while (keys.hasNext()) {
				String key = keys.next();
				String val=rootObj.getString(key);
				map.put(key, val);
			}
			return map;
		}
		catch (Exception e) {
			return map;
		}

	}

}
