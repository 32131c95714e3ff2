/*
 * Turns a server JSON reply into six string maps, for lists, categories, brands, units, packages
 * and stores, and stores them in the shared result's resultMap under those same keys. parse reads
 * the whole stream, takes the required "result" object and passes each group name to getMap, which
 * flattens that group's fields into key-value strings.
 */
package com.telvonix.parser;

import com.telvonix.parseresult.AddAtributeParseResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AddAtributeParser extends LLIParser
{

	public AddAtributeParser()
	{
		parseResult = new AddAtributeParseResult();
	}

	public void parse(InputStream stream) throws Exception {
		
		JSONObject jsonRootObject = new JSONObject(inputStreamToString(stream));
		if (jsonRootObject != null) {
			JSONObject resultObject = jsonRootObject.getJSONObject("result");
			
			if (resultObject != null) {
				
				HashMap<String, String> listMap  = getMap(resultObject,"lists");
				((AddAtributeParseResult) parseResult).resultMap.put("lists", listMap);

				
				HashMap<String, String> categoryMap  = getMap(resultObject,"categories");
				((AddAtributeParseResult) parseResult).resultMap.put("categories", categoryMap);


				
				HashMap<String, String> brandMap  = getMap(resultObject,"brands");
				((AddAtributeParseResult) parseResult).resultMap.put("brands", brandMap);

				
				
				HashMap<String, String> unitMap  = getMap(resultObject,"units");
				((AddAtributeParseResult) parseResult).resultMap.put("units", unitMap);

				
				HashMap<String, String> packageMap  = getMap(resultObject,"packages");
				((AddAtributeParseResult) parseResult).resultMap.put("packages", packageMap);

				
				HashMap<String, String> storeMap  = getMap(resultObject,"stores");
				((AddAtributeParseResult) parseResult).resultMap.put("stores", storeMap);

			}
		}
	}


	/**
	 * Returns null when the group is absent, because getJSONObject throws before the map exists. A
	 * failure partway through returns only the entries read so far.
	 */
	private HashMap<String,String> getMap(JSONObject rootObj,String top){

		JSONObject topObj=null;
		Iterator<String> keys=null;
		HashMap <String,String> map = null;
		try{

			topObj=rootObj.getJSONObject(top);
			keys = topObj.keys();
			map=new HashMap<String, String>();
			while (keys.hasNext()) {
				String key = keys.next();
				String val=topObj.getString(key);
				System.out.println("values:"+val);
				// A listDesc value is also copied into the enclosing result object as
				// listDescription. The returned map still holds it under listDesc.
				if("listDesc".equals(key)){
					rootObj.put("listDescription", val);
				}
				map.put(key, val);
			}
			return map;
		}
		catch (Exception e) {
			return map;
		}

	}

}
