/*
 * Posts the same appId-plus-values map as AddAttributeRequest to the item API's addNewItems
 * endpoint, parsed by AddItemParser, and inherits the setters and cookie headers.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.AddItemParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;

import org.json.JSONObject;

public class AddItemRequest extends AddAttributeRequest {

	private static final String TAG = AddItemRequest.class.getSimpleName();

	public AddItemRequest(String identifier) {
		super(identifier);
		// Same key as the parent constructor, so the map still holds one appId entry.
		content.put("appId", IListProperties.appid);
	}

	@Override
	public String getPostContent() {

		// Serialises the map directly and then applies decodeSpace; any failure returns null.
		String param = null;
		try {
			String json = new JSONObject(content).toString();				
			param = StringUtil.decodeSpace(json);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"### Content Exception");
		}
		return param;
	}
	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.itemApi+"addNewItems");
	}
	@Override
	public LLIParser getParser() {
		return new AddItemParser();
	}

}
