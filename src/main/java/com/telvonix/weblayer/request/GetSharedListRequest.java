/*
 * Fetches shared lists by posting appId, plus whatever setLastSyncDate adds, as JSON to the list
 * API's getSharedList endpoint. The reply goes to an AttributesParser tagged with this request's
 * identifier. Requests carry JSON and cookie headers when a cookie is stored.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.AttributesParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSharedListRequest extends Request{

	public GetSharedListRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.listApi+"getSharedList");
	}
	
	@Override
	public String getPostContent() {
		// Empty values are removed before setLastSyncDate runs, so what it adds is not filtered.
		StringUtil.removeEmptyValues(content);
		setLastSyncDate();
		return new JSONObject(content).toString();
	}
	
	@Override
	public LLIParser getParser() {
		AttributesParser listParser = new AttributesParser();
		listParser.setResponse(identifier);
		return listParser;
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
