/*
 * Builds the updateAttributes POST from a content map that the caller fills through setValue or
 * replaces through setContent; the constructor adds nothing, not even appId. getPostContent
 * serializes the map without filtering empty values and runs decodeSpace, and the reply goes to a
 * SingleValueParser.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateAttributeRequest extends Request {

	public UpdateAttributeRequest(String identifier) {
		super(identifier);
	}
	
	public void setContent(HashMap<String, Object> content) {
		// Swaps in the caller's map, so earlier setValue entries are dropped and later ones go
		// into the new map.
		this.content = content;
	}

	public void setValue(String key, Object value) {
		content.put(key, value);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.listApi + "updateAttributes";
	}

	@Override
	public String getPostContent() {
		String str = null;
		try {
			// The map, with the lists in it, is turned into JSON as it is. A failure becomes null.
			str = new JSONObject(content).toString();
			str = StringUtil.decodeSpace(str);
		} catch(Exception e1) {
			e1.printStackTrace();
			str = null;
		}
		return str;
	}

	@Override
	public LLIParser getParser() {
		return new SingleValueParser();
	}
	
	@Override
	public HashMap<String, String> getProperties() {
		String cookie = AppPreferences.getInstance(null).getStringSharedPreference("ilistcookie");
		if(cookie != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Content-type","application/json");
			map.put("X-ILIST-COOKIE", AppPreferences.getInstance(null).getStringSharedPreference("ilistcookie"));
			return map;
		}
		return properties;
	}

}
