/*
 * Searches products by barcode by posting appId and the barcode as JSON to the product API's
 * searchByBarcode endpoint, parsed by BarcodeSearchParser. Requests carry the JSON content type
 * and the stored cookie when present.
 */
package com.telvonix.weblayer.request;

import com.telvonix.parser.BarcodeSearchParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.StringUtil;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class BarCodeRequest extends Request{

	public BarCodeRequest(String identifier) {
		super(identifier);
		content.put("appId", IListProperties.appid);
	}

	/**
	 * Repeated calls overwrite the same key, so only the last barcode is sent.
	 */
	public void setBarCode(String barCodeString) {
		content.put("barcode",barCodeString);
	}

	@Override
	public String getUrl() {
		return (IListProperties.hostName + IListProperties.productApi+"searchByBarcode");
	}
	@Override
	public String getPostContent() {
		// Drops entries that StringUtil.removeEmptyValues treats as empty before the JSON is
		// built, so an empty barcode is not sent.
		StringUtil.removeEmptyValues(content); 
		return new JSONObject(content).toString();
	}
	@Override
	public LLIParser getParser() {
		return new BarcodeSearchParser();
	}
	@Override
	public HashMap<String, String> getProperties() {

		// Returns the JSON content type and cookie headers when a cookie is stored, or the
		// inherited properties field otherwise.
		AppPreferences pref = AppPreferences.getInstance(null);
		String cookie = pref.getStringSharedPreference("ilistcookie");
		if(cookie!=null)
		{
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Content-type", "application/json");
			properties.put("X-ILIST-COOKIE", 
					AppPreferences.getInstance(null).getStringSharedPreference("ilistcookie"));
			return properties;
		}
		else
		{
			return properties;
		}

	}
}
