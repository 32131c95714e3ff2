/*
 * Posts an email address as JSON to the user API's forgetPassword endpoint and reads a
 * single-value reply. It adds no appId and does not override the headers, so they come from
 * Request.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.SingleValueParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import org.json.JSONObject;

public class ForgotPassWordRequest extends Request {

	public ForgotPassWordRequest(String identifier) {
		super(identifier);		
	}

	public void setEmail(String email) {
		content.put("email", email);
	}

	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.userApi+"forgetPassword");
	}
	@Override
	public String getPostContent() {
		// Entries that StringUtil.removeEmptyValues treats as empty are dropped, so an empty email
		// produces a body without an email key.
		StringUtil.removeEmptyValues(content); 
		return new JSONObject(content).toString();
	}
	@Override
	public LLIParser getParser() {
		return new SingleValueParser();
	}
	
}
