/*
 * Builds the registration POST: the constructor puts appId and device "Android" in the content
 * map, and each setter adds one profile field under its JSON key, with setEmailId writing the key
 * "email". getPostContent runs removeEmptyValues and serializes the map, the reply goes to the
 * same AuthenticationParser as login, and no cookie header is added.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.AuthenticationParser;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import org.json.JSONObject;

public class RegistrationRequest extends Request {

	public void setFirstName(String firstName) {
		content.put("firstName", firstName);
	}

	public void setLastName(String lastName) {
		content.put("lastName", lastName);
	}

	public void setPassword(String password) {
		content.put("password", password);
	}

	public void setEmailId(String email) {
		content.put("email", email);
	}

	public void setUserName(String userName) {
		content.put("userName", userName);
	}

	public void setPhone(String phone) {
		content.put("phone", phone);
	}

	public void setDeviceId(String deviceId) {
		content.put("deviceId", deviceId);
	}

	public RegistrationRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
		content.put("device", "Android");
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.userApi + "registration";
	}

	@Override
	public String getPostContent() {
		// Setters that were never called leave no key at all, and a field set more than once keeps
		// only its last value.
		StringUtil.removeEmptyValues(content);
		return new JSONObject(content).toString();
	}

	@Override
	public LLIParser getParser() {
		return new AuthenticationParser();
	}

}
