/*
 * Fetches attributes from the list API's getAttributes endpoint by posting appId and an optional
 * lastSyncDate as JSON. The reply goes to an AttributesParser that is given this request's
 * identifier. Requests carry the JSON content type and the stored cookie when one exists.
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

public class AttributesRequest extends Request {

	public AttributesRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);

	}

	/**
	 * The value is stored as given; a value that StringUtil.removeEmptyValues treats as empty is
	 * dropped when the body is built.
	 */
	public void setSyncDate(String lastSyncDate){
		content.put("lastSyncDate", lastSyncDate);
	}

	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.listApi+"getAttributes");
	}
	@Override
	public String getPostContent() {
		// Empty values are stripped before setLastSyncDate runs, so whatever that call adds is not
		// filtered.
		StringUtil.removeEmptyValues(content);
		setLastSyncDate();
		return new JSONObject(content).toString();
	}
	@Override
	public LLIParser getParser() {
		AttributesParser attributesParser = new AttributesParser();
		// Tags the parser with the request identifier so it can label its result.
		attributesParser.setResponse(identifier);
		return attributesParser;
	}

	@Override
	public HashMap<String, String> getProperties() {

		// When a cookie is stored, it returns JSON and cookie headers; otherwise it returns the
		// inherited properties field.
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
