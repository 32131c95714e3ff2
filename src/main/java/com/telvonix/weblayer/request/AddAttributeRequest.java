/*
 * Posts a free-form map of values as JSON to the list API's addAttributes endpoint and parses the
 * reply with AddAtributeParser. The constructor puts appId, and callers fill in the rest with
 * setValue or replace the whole map with setContent. getPostContent serialises the map and passes
 * it through StringUtil.decodeSpace. getProperties adds the JSON content type and the stored
 * cookie header. Several subclasses reuse the constructor, setters and headers while overriding
 * the URL, body and parser.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.AddAtributeParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class AddAttributeRequest extends Request {
	

		private static final String TAG = AddAttributeRequest.class.getSimpleName();

		

		public AddAttributeRequest(String identifier) {
			super(identifier);
			content.put("appId", IListProperties.appid);
			
		}
		
		
		/**
		 * Replaces the whole map, so the appId put by the constructor is lost unless the new map
		 * carries it.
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
			return (IListProperties.hostName + IListProperties.listApi+"addAttributes");
		}
		
		@Override
		public String getPostContent() {
			
			constructPostContent();
			String param = null;
			try {
				// The map, with the lists and maps in it, is turned into JSON as it is. On failure
				// this returns null.
				String json = new JSONObject(content).toString();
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
			return new AddAtributeParser();
		}
		
	
		@Override
		public HashMap<String, String> getProperties() {

			// When a cookie is stored, it builds a new map with the content-type and cookie
			// headers; with no cookie it returns the inherited properties field unchanged.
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
