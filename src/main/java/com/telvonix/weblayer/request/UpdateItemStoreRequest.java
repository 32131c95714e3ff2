/*
 * Sends a caller-built JSONObject to updateItemStore: setJsonObject stores it, and getPostContent
 * logs it and returns its text after decodeSpace, ignoring the content map.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;

import org.json.JSONObject;

public class UpdateItemStoreRequest extends AddAttributeRequest {

	private static final String TAG = UpdateItemStoreRequest.class.getSimpleName();
	JSONObject postContent;

	public UpdateItemStoreRequest(String identifier) {
		// No appId is added here.
		super(identifier);
		
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "updateItemStore";
	}

	@Override
	public String getPostContent() {

		String str = null;
		try {
			// setJsonObject must come first; while postContent is still null this line throws a
			// NullPointerException, which the catch turns into a null body.
			Log.i(TAG, "####POst Content "+postContent.toString());
			str = postContent.toString();
			
			str = StringUtil.decodeSpace(str);
		
		} catch(Exception e1) {
			e1.printStackTrace();
			Log.i(TAG, "### Content Exception");
			str = null;
		}
		return str;
	}

	@Override
	public LLIParser getParser() {
		return new SingleValueParser();
	}
	
	public void setJsonObject(JSONObject obj) {
		postContent = obj;
	}

}
