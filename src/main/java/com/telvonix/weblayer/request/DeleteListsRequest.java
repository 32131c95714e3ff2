/*
 * Posts the inherited appId-plus-values map to the list API's deleteAttributes endpoint and reads
 * a single-value reply; setters and cookie headers come from AddAttributeRequest.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;

import org.json.JSONObject;

public class DeleteListsRequest extends AddAttributeRequest {
	
	private static final String TAG = DeleteListsRequest.class.getSimpleName();

	public DeleteListsRequest(String identifier) {
		super(identifier);
		
	}
	@Override
	public String getPostContent() {

		String param = null;
		try {
			// The JSON is built by re-parsing the map's toString() text with JSONObject, so the
			// body depends on that text being parseable; any failure returns null.
			String str = content.toString();
			String json = new JSONObject(str).toString();

			
			param = StringUtil.decodeSpace(json);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"### Content Exception");
		}
		return param;
	}
	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.listApi+"deleteAttributes");
	}
	
	@Override
	public LLIParser getParser() {
		return new SingleValueParser();
	}


}
