/*
 * Works like the image sync request but targets getSharedItemImages. appId is set at construction,
 * setLastSyncDate fills lastSyncDate through SyncRequest, and getPostContent serializes the map
 * for an ImageSyncParser with this identifier.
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

public class SharedImageRequest extends Request implements SyncRequest {

	public SharedImageRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "getSharedItemImages";
	}

	@Override
	public String getPostContent() {
		// Empty values are removed first and the inherited setLastSyncDate() runs afterwards, so
		// whatever it adds is kept.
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
		// A stored cookie, even an empty string, yields a fresh two-header map; otherwise the
		// inherited properties are sent.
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
