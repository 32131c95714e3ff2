/*
 * Reads the bundled raw property resource into public static configuration fields and copies every
 * key into the responses map. hostName and the other unset strings stay null until loadProperties
 * runs. If the resource cannot be found or read, an error is printed and the defaults are kept.
 */
package com.telvonix.util;

import android.content.Context;
import android.content.res.Resources;

import com.telvonix.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class IListProperties {

    public static boolean debug = false;
    /**
     * loadProperties never sets this, so it keeps its declared value.
     */
    public static boolean emulator = false;
    public static boolean mockmode = false;    
    public static String hostName;
    public static String appid;
    public static String packagename;
    public static String updateTimeInterval;
    public static String buyProductUrl;
    public static String affliatePlatform;
    
	public static String userApi = "ilist/userApi/";

	public static String listApi = "ilist/listApi/";

	public static String itemApi = "ilist/itemApi/";

	public static String productApi = "ilist/productApi/";
	/**
	 * Entries build up across calls: loading again overwrites matching keys but never removes any.
	 */
	public static HashMap<String,String> responses = new HashMap<String, String>();
	public static String cookie = null;
	public static boolean guestUser = true;
	public static String userId = "-1";
	public static int scanCount = 0;
	/**
	 * Loads the bundled property file into the static fields and the responses map
	 * @param context
	 */
	public static void loadProperties(Context context) {
		// try-with-resources closes the stream even when load throws.
		try (InputStream inputStream = context.getResources().openRawResource(
					R.raw.ilist)) {

			Properties properties = new Properties();
			properties.load(inputStream);

			System.out.println("Name :" + properties.getProperty("name"));

			// parseBoolean returns false for a missing key and for any value other than "true",
			// ignoring case.
			debug = Boolean.parseBoolean(properties.getProperty("debug_mode"));
			mockmode = Boolean.parseBoolean(properties.getProperty("mock_mode"));
			
			hostName = properties.getProperty("host_name");
			appid = properties.getProperty("appId");
			packagename = properties.getProperty("packagename");
			updateTimeInterval = properties.getProperty("updatetimeinterval");
			buyProductUrl =  properties.getProperty("buy_product_url");
			affliatePlatform = properties.getProperty("affliate_platform");

			Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
			for (Map.Entry<Object, Object> entry : entrySet) {
				// Properties loaded from a stream hold only String keys and values, so these casts
				// succeed.
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				System.out.println("Key : " + key + "Value :" + value);
				responses.put(key, value);
			}

		} catch (Resources.NotFoundException e) {
			System.err.println("Did not find raw resource: " + e);
		} catch (IOException e) {
			System.err.println("Failed to open microlog property file");
		}
	}
}
