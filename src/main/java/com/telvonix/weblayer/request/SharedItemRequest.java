/*
 * Builds the getSharedItems POST: appId is set at construction, setSyncDate stores lastSyncDate,
 * and getPostContent serializes the map for an ItemParser with this identifier, the same parser
 * the getItems request uses.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.ItemParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class SharedItemRequest extends Request {

	public SharedItemRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}
	
	public void setSyncDate(String lastSyncDate) {
		content.put("lastSyncDate", lastSyncDate);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "getSharedItems";
	}

	@Override
	public String getPostContent() {
		
		// Filtering comes before the inherited setLastSyncDate() call, so anything that call adds
		// to content is not removed.
		StringUtil.removeEmptyValues(content);
		setLastSyncDate();
		return new JSONObject(content).toString();
	}

	
	@Override
	public LLIParser getParser() {
		return new ItemParser(identifier);
	}

	@Override
	public HashMap<String, String> getProperties() {
		// With no stored cookie the inherited properties are returned; otherwise a new map
		// replaces them.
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
