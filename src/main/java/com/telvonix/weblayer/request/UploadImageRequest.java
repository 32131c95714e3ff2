/*
 * Targets uploadItemImages, with appId and the item id in content and a SingleValueParser for the
 * reply, but builds no JSON body.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.IListProperties;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

public class UploadImageRequest extends Request {

	public UploadImageRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}
	
	public void setItemId(int itemId) {
		// The id is stored as text, so 42 becomes "42" rather than a number.
		content.put("itemId",String.valueOf(itemId));
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "uploadItemImages";
	}

	@Override
	public String getPostContent() {
		return null;
	}

	@Override
	public LLIParser getParser() {
		return new SingleValueParser();
	}

}
