/*
 * Builds the getSharedItemAndImages POST from a content map holding appId, the list ids under
 * addedList, and any lists of maps added with setContent. getPostContent turns the map into JSON
 * by way of its printed text, runs decodeSpace over it, and returns null on any failure. A
 * SharedItemAndImageParser reads the reply.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SharedItemAndImageParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SharedItemAndImageRequest extends Request {

	public SharedItemAndImageRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	public void setListIdArray(ArrayList<Integer> listIdArray) {
		content.put("addedList", listIdArray);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "getSharedItemAndImages";
	}

	public void setContent(String key, ArrayList<HashMap<String, Object>> content) {
		this.content.put(key, content);
	}

	@Override
	public String getPostContent() {
		String str = null;
		try {
			// Unlike the other requests, the map is not wrapped directly: HashMap.toString prints
			// it as {key=value, ...} and JSONObject parses that text, so values are read back from
			// how they print.
			str = content.toString();
			str = new JSONObject(str).toString();
			str = StringUtil.decodeSpace(str);
		} catch(Exception e1) {
			e1.printStackTrace();
			str = null;
		}
		return str;
	}

	@Override
	public LLIParser getParser() {
		return new SharedItemAndImageParser();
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
