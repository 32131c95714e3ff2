/*
 * Builds the shareList POST: the constructor sets appId, setListId adds the list id, and
 * setContent puts a list of maps under a caller-chosen key. getPostContent serializes the map with
 * no removeEmptyValues pass, then runs StringUtil.decodeSpace. Headers carry the saved cookie when
 * one exists.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ShareListRequest extends Request {

	public ShareListRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	public void setListId(int listId) {
		content.put("listId", listId);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.listApi + "shareList";
	}

	/**
	 * Adds to the existing map rather than replacing it; calling twice with one key keeps only the
	 * second list.
	 */
	public void setContent(String key, ArrayList<HashMap<String, Object>> content) {
		this.content.put(key, content);
	}

	@Override
	public String getPostContent() {
		// The body is the map turned into JSON as it is, the list under "sharedTo" included.
		String str = null;
		try {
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
