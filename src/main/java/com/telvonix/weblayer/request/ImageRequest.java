/*
 * Requests an item's image by posting appId and an item id as JSON to the item API's getItemImage
 * endpoint and parsing the reply with ImageParser; headers come from Request.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.ImageParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import org.json.JSONObject;

public class ImageRequest extends Request {

	public ImageRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	/**
	 * The id is stored as a string, so it is sent as a JSON string, for example 42 becomes "42".
	 */
	public void setItemId(int itemId) {
		content.put("itemId", String.valueOf(itemId));
	}

	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.itemApi+"getItemImage");
	}
	@Override
	public String getPostContent() {
		StringUtil.removeEmptyValues(content);
		return new JSONObject(content).toString();
	}
	@Override
	public LLIParser getParser() {
		return new ImageParser();
	}

}
