/*
 * Holds app-wide constants: Twitter OAuth settings, activity request codes, status codes reported
 * through TwitterCallbackListener, Intent extra and key names, action strings and input length
 * limits. The Twitter fields are mutable statics rather than finals.
 */
package com.telvonix.util;

public class Constants {
	/**
	 * TwitterWrapper reads these each time it builds a configuration, so a change must happen
	 * before the wrapper is constructed to take effect.
	 */
	public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	 
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
 
    /**
     * This is sent with the request-token call; the browser redirect to this URI is what the app
     * receives and passes to onLoginComplete.
     */
    public static String TWITTER_CALLBACK_URL = "oauth://t4jsample";
 
    /**
     * The name of the query parameter that LoginTask reads from the callback URI.
     */
    public static String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    
	/**
	 * Prefix for android.resource URIs; append a resource path to form a full URI.
	 */
	public final static String LOCAL_RES_PREFIX = "android.resource://com.telvonix/";

	public static final int NOT_SET_ID = -998;
	
	/**
	 * Request codes for starting activities and matching their results.
	 */
	public final static int UPDATE_ITEM = 111;
	
	public final static int DELETE_ITEM = 112;

	public final static int ADD_ITEM = 113;

	public final static int SEARCH_PRODUCT = 114;

	public final static int RESULT_LOAD_IMAGE = 115;

	public final static int CAMERA_REQUEST = 116;

	/**
	 * This has the same value as CAMERA_REQUEST, so a switch on request codes cannot list both as
	 * case labels.
	 */
	public final static int ADD_FROM_FAVORITE = 116;
	
	public final static int CONTACT_PICKER_RESULT = 216;

	/**
	 * A compile-time constant, so code guarded by it is fixed when the app is built.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Status codes passed to onTwitterCallback: LoginTask sends ERROR, and TweetTask sends
	 * POST_SUCCESS or POST_DUPLICATE. The values are not in declaration order.
	 */
	public static final int AUTHENTICATED = 1;
	public static final int DENIED = 2;
	public static final int ERROR = 3;
	public static final int CANCELLED = 6;
	public static final int PICTURE_AUTHENTICATED = 7;
	public static final int LOGOUT_SUCCESS = 8;
	public static final int POST_SUCCESS = 4;
	public static final int POST_DUPLICATE = 5;
	// Response valuue from JSON
	public final static String REGISTER_SUCCESS = "Registered Successfully";
	
	public static final String IS_FAVORITE_HOME = "Favorite Home";
	public static final String IMAGE_NAME = "Image_Name";	
	public static final String IS_FROM_MORE_SCREEN = "isFromMoreScreen";
	public static final String FILEPATH = "filePath";
	public static final String KEY_STORE_ID = "store_id";
	public static final String KEY_VENUE = "venue_address";
	public static final String FAVORITE_ITEM = "favorite item";
	public static final String KEY_ITEM_ID = "item_id";
	public static final String PRODUCT_DETAIL_VALUE_KEY = "key";
	public static final String PRODUCT_DETAIL_FIELD_KEY = "field";

	/**
	 * Intent action strings, compared by exact text.
	 */
	public static final String ACTION_REFRESH_LIST_ON_NOTIFICATION = "com.telvonix.action.resfresh.list.notification";
	// Integer values

	public final static int DEFAULT_ID = 0;
	

	// String
	public final static String FROM_NOTIFCATION = "fromnotification";
	public final static String SHOW_EDIT_EVENT_FRAGMENT = "SHOW_EDIT_EVENT_PAGE";

	public final static int ZBAR_SCANNER_REQUEST = 2001;

	public final static String ACTION_REFRESH_LIST = "com.telvonix.action.resfresh.list";

	public final static int UPDATE_FILTER = 201;

	/**
	 * Consecutive values from 0 to 6, one per option.
	 */
	public final static int MORE_OPTION_TELL_A_FRIEND = 0;

	public final static int MORE_OPTION_RATE_US = 1;

	public final static int MORE_OPTION_SEND_FEEDBACK = 2;

	public final static int MORE_OPTION_QUICK_GUIDE = 3;

	public final static int MORE_OPTION_ABOUT_APP = 4;

	public final static int MORE_OPTION_EMAIL_SUPPORT = 5;

	public final static int MORE_OPTION_TERMS_CONDITIONS = 6;

	public final static int RELOAD_ON_UPDATE = 214;

	public final static int SHARE_LIST = 217;

	public final static int RELOAD_IMAGES_UPDATE = 215;

	public final static String SELECTED_MORE_OPTION = "select_more_option";

	public final static String CHOICE_TYPE_KEY = "choice_type";
	public final static String CHOICE_ID_KEY = "choice_id";
	public final static String CHOICE_SELECTED_KEY = "choice_selected";
	public static final String ITEM_CHECK_KEY = "itemFromDb";
	public final static String SHARE_LIST_ID = "shareListId";
	public final static int ATTRIBUTE_COUNT = 8;

	public final static String CHOICE_EDITABLE = "choice_editable";
	public final static String ITEM_DATA_KEY = "details_data";
	public final static String IMAGE_PATH = "image_path";
	public final static String EMPTY_STR = "";
	public final static String VENUE_STRING = "Venue: ";
	
	public final static String EVENT_LOCATION_ADDRESS = "event_location_address";
	public final static String CURRENT_LOCATION_ADDRESS = "current_location_address";
	
	public final static String NOT_SET = "Not Set";
	public static final String INFO_IMAGE_ID = "Toturial Image";
	
	/**
	 * Intent extra keys for share data: a file path, a Twitter entry and a Twitter message.
	 */
	public static final String EXTRA_SHARE_FILE_PATH = "filepath";
	public static final String EXTRA_SHARE_TWITTER = "twitter";
	public static final String EXTRA_SHARE_TWITTER_MESSAGE = "twitter_message";

	/**
	 * Minimum and maximum lengths for input fields, for example usernames of 4 to 15 characters
	 * and passwords of 6 to 15.
	 */
	public static class NameLength {

		public static final int LENGTH_BARCODE_MIN = 4;

		public static final int LENGTH_USERNAME_MIN = 4;

		public static final int LENGTH_USERNAME_MAX = 15;

		public static final int LENGTH_PASSWORD_MIN = 6;

		public static final int LENGTH_PASSWORD_MAX = 15;
		public static final int LENGTH_ITEMNAME_MAX = 250;
		
		public static final int LENGTH_LISTNAME_MAX = 30;

		public static final int LENGTH_ATTRIBUTE_MAX = 45;
		
		public final static int LENGTH_INPUT_NAME_MAX = 15;
		
		public static final int LENGTH_LISTDESCRIPTION_MAX = 160;

	}
	
	public final static int INDEX_STORE_TITLE = 4;
	/**
	 * These match the password limits of 6 and 15 in NameLength.
	 */
	public final static int INPUT_FIELD_SIZE_MINIMUM = 6;
	public final static int INPUT_FIELD_SIZE_MAXIMUM = 15;

}
