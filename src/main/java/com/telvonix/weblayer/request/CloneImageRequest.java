/*
 * Posts a caller-built map to the item API's addImages endpoint and parses the reply with
 * CloneImageParser. The constructor puts appId, and callers add entries with setValue or replace
 * the map with setContent. getPostContent serialises the map, turns the escaped sequences back
 * into characters, and applies decodeSpace. Headers carry JSON content type and the stored cookie
 * when present.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.CloneImageParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class CloneImageRequest extends Request{
	
	private static final String TAG = CloneImageRequest.class.getSimpleName();

	public CloneImageRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}
	
	/**
	 * Replacing the map discards the constructor's appId unless the new map includes it.
	 */
	public void setContent(HashMap<String, Object> content)
	{
		this.content = content;
	}
	
	public void setValue(String key,Object value)
	{
		content.put(key, value);
	}

	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.itemApi+"addImages");
	}
	
	@Override
	public String getPostContent() {
		
		constructPostContent();
		String param = null;
		try {
			// Logs the whole content map, including any values the caller put in it.
			Log.i(TAG,"### Content "+content);
			String json = new JSONObject(content).toString();
			 // restore ':' and '/' that were escaped in the content values
			 json = json.replace("&58",":");
			 // These replacements run on the serialised text, so they affect keys as well as
			 // values.
			 json = json.replace("&47","/");

			// Any exception in this block makes the method return null as the request body.
			param = StringUtil.decodeSpace(json);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"### Content Exception");
		}
		return param;
	}

	private void constructPostContent() {
		
		

	}
	
	
	
	@Override
	public LLIParser getParser() {
		return new CloneImageParser();
	}
	

	@Override
	public HashMap<String, String> getProperties() {

		// Returns JSON and cookie headers when a cookie is stored, or the inherited properties
		// field otherwise.
		AppPreferences pref = AppPreferences.getInstance(null);
		String cookie = pref.getStringSharedPreference("ilistcookie");
		if(cookie!=null)
		{
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Content-type", "application/json");
			properties.put("X-ILIST-COOKIE", 
					AppPreferences.getInstance(null).getStringSharedPreference("ilistcookie"));
			return properties;
		}
		else
		{
			return properties;
		}
	
	}


}
