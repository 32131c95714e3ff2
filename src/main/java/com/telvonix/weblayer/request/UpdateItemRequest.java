/*
 * Reuses AddAttributeRequest for the body and headers, adds appId, and points the request at
 * updateItems with a SingleValueParser for the reply.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.IListProperties;
import com.telvonix.weblayer.LLIParser;

public class UpdateItemRequest extends AddAttributeRequest {

	public UpdateItemRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.itemApi + "updateItems";
	}

	@Override
	public LLIParser getParser() {
		return new SingleValueParser();
	}

}
