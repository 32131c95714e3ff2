/*
 * Builds the updateProfile POST: the constructor seeds appId and device "Android", and each setter
 * writes one field under its JSON key, for example setEmailId under "email" and setPurchaseCount
 * under "noOfPurchase". getPostContent filters and serializes the map, the reply goes to an
 * AuthenticationParser, and the saved cookie is sent as a header when present.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.AuthenticationParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateProfileRequest extends Request {

	public UpdateProfileRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
		content.put("device","Android");
	}
	
	public void setUserId(String userId) {
		content.put("userId", userId);
	}
	
	public void setFirstName(String name) {
		content.put("firstName", name);
	}

	public void setLastName(String name) {
		content.put("lastName", name);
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

	public void setDeviceID(String deviceId) {
		content.put("deviceId", deviceId);
	}
	
	public void setIsPurchased(boolean isPurchased) {
		// Stored as a Boolean, so the JSON gets true or false rather than a string.
		content.put("isPurchased", isPurchased);
	}
	
	public void setPurchaseCount(int value) {
		// Stored as an Integer, so a count of 3 is sent as the number 3.
		content.put("noOfPurchase", value);
	}

	@Override
	public String getUrl() {
		return IListProperties.hostName + IListProperties.userApi + "updateProfile";
	}

	@Override
	public String getPostContent() {

		StringUtil.removeEmptyValues(content);
		// No lastSyncDate is added; only the fields whose setters were called, plus appId and
		// device, can appear.
		return new JSONObject(content).toString();
	}

	@Override
	public LLIParser getParser() {
		return new AuthenticationParser();
	}

	@Override
	public HashMap<String, String> getProperties() {
		String cookie = AppPreferences.getInstance(null).getStringSharedPreference("ilistcookie");
		if(cookie != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Content-type","application/json");
			map.put("X-ILIST-COOKIE", AppPreferences.getInstance(null).getStringSharedPreference("ilistcookie"));
			return map;
		}
		return properties;
	}

}
