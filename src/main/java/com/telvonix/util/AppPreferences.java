/*
 * Wraps one private SharedPreferences file in a lazily created singleton. Typed setters commit at
 * once through a shared editor, and typed getters return a default for a missing key.
 */
package com.telvonix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	public static final String COOKIE = "ilistcookie";
	public static final String USER_ID = "username";
	public static final String PASSWORD = "password";
	private static final String POS_PREFERENCE = "Imp_pos_preference";
	public static final String IS_FIRST_TIME = "isfirsttime";
	public static final String ALLOW_SHARE = "allow share";
	public static final String SCAN_COUNTER = "scanCounter";
	public static final String SHOW_ALERT = "show alert";
	public static final String USERID = "userId";
	public static final String GUEST_USER = "guest user";
	
	public static final String NEXT_GUEST_ID = "next guest id";
	public static final String NEXT_INVITATION_ID = "next invitation id";
	public static final String NEXT_TEMPLATE_ID = "next template id";
	 // Twitter
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLoggedIn";
	
	/**
	 * Keeps the first caller's Context for the life of the process; later getInstance calls ignore
	 * their argument.
	 */
	private static AppPreferences instance = null;
	private Context mContext;
	private SharedPreferences sPreferences;	
	private SharedPreferences.Editor sEditor;
	
	/**
	 * The constructor is public, so a direct new call makes a separate object over the same file.
	 */
	public AppPreferences(Context mContext) {
		this.mContext = mContext;
		setContext();
	}
	
	public static AppPreferences getInstance(Context context){
		if(instance == null){
			instance = new AppPreferences(context);
		}
		return instance;
	}
	/**
	 * sets context
	 */
	public void setContext(){
		// Opens the file and creates the one editor that every setter reuses.
		sPreferences = mContext.getSharedPreferences(POS_PREFERENCE, Context.MODE_PRIVATE);
		sEditor = sPreferences.edit();		
	}
	
	/**
	 * set string values
	 * @param preference
	 * @param value
	 */
	public void setStringSharedPreference(String preference, String value){
		if(sEditor != null){
			// Each setter commits on its own, so TwitterWrapper's token, secret and flag take
			// three separate synchronous writes.
			sEditor.putString(preference, value);
			sEditor.commit();
		}
	}
	
	/**
	 * get string values
	 * @param preference
	 * @return String
	 */
	public String  getStringSharedPreference(String preference){
		if(sPreferences != null){
			// A key that was never set returns null, so callers such as tweetMessage may receive
			// null.
			return sPreferences.getString(preference, null);
		}
		return null;
	}
	
	public void setIntSharedPreferences(String preference, int value) {
		if(sEditor != null){
			sEditor.putInt(preference, value);
			sEditor.commit();
		}
	}
	
	
	public void setBooleanSharedPreferences(String preference, boolean value) {
		if(sEditor != null){
			sEditor.putBoolean(preference, value);
			sEditor.commit();
		}
	}
	
	public int getIntSharedPreferences(String preference){
		if(sPreferences != null){
			// A missing key returns -1; use the two-argument overload when -1 is a valid stored
			// value.
			return sPreferences.getInt(preference, -1);
		}
		return -1;
	}
	public int getIntSharedPreferences(String preference,int defaultvalue){
		if(sPreferences != null){
			return sPreferences.getInt(preference, defaultvalue);
		}
		return defaultvalue;
	}

	public boolean getBooleanSharedPreferences(String preference,	boolean defaultVal) {
		if(sPreferences != null){
			return sPreferences.getBoolean(preference, defaultVal);
		}
		return defaultVal;
	}
	
}
