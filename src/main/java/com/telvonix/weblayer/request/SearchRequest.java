/*
 * Builds the searchProduct POST. The constructor sets appId, keyword, offset and a fixed limit of
 * 10, and the map is serialized to JSON for a SearchParser.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SearchParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class SearchRequest extends Request {

	public SearchRequest(String identifier, String keyword, int page) {
		super(identifier);
		content.put("appId", IListProperties.appid);
		// The page is sent unchanged as offset, so page 3 gives offset 3, not 30.
		content.put("offset", page);
		content.put("keyword", keyword);
		content.put("limit", 10);
	}

	public void setContent(HashMap<String, Object> content) {
		// Replaces the whole map, so the constructor's appId, keyword, offset and limit are gone
		// unless the new map holds them.
		this.content = content;
	}

	public void setValue(String key, Object value) {
		content.put(key, value);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.productApi + "searchProduct";
	}

	@Override
	public String getPostContent() {
		StringUtil.removeEmptyValues(content);
		return new JSONObject(content).toString();
	}

	@Override
	public LLIParser getParser() {
		return new SearchParser();
	}

}
