/*
 * Builds the login POST from a content map seeded with appId and device "Android", to which the
 * setters add userName, password and deviceId. getPostContent filters the map with
 * removeEmptyValues and serializes it, and an AuthenticationParser reads the reply. The headers
 * are the inherited ones, with no cookie added.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.AuthenticationParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import org.json.JSONObject;

public class LoginRequest extends Request {

	public void setUserName(String userName) {
		content.put("userName", userName);
	}

	public void setPassword(String password) {
		content.put("password", password);
	}
	
	public void setDeviceId(String deviceId) {
		content.put("deviceId", deviceId);
	}
	
	public LoginRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
		content.put("device","Android");
	}


	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.userApi + "login";
	}

	@Override
	public String getPostContent() {
		StringUtil.removeEmptyValues(content);
		return new JSONObject(content).toString();
	}

	@Override
	public LLIParser getParser() {
		return new AuthenticationParser();
	}

}
