/*
 * Builds the POST for the getItemImages endpoint. The constructor seeds the shared content map
 * with appId, setLastSyncDate stores the date, and getPostContent serializes the map to JSON. An
 * ImageSyncParser with the same identifier reads the reply, and getProperties sends the saved
 * cookie as a header when one is stored.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.ImageSyncParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class ImageSyncRequest extends Request implements SyncRequest {

	public ImageSyncRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "getItemImages";
	}

	@Override
	public String getPostContent() {
		// This pass runs before the inherited no-argument setLastSyncDate(), so anything that call
		// adds to content is not filtered by it.
		StringUtil.removeEmptyValues(content);
		setLastSyncDate();
		return new JSONObject(content).toString();
	}

	@Override
	public LLIParser getParser() {
		return new ImageSyncParser(identifier);
	}

	@Override
	public void setLastSyncDate(String lastSyncDate) {
		content.put("lastSyncDate", lastSyncDate);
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
