package com.telvonix.weblayer;

import android.text.TextUtils;

import com.telvonix.model.CoreObject;
import com.telvonix.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for JSON parsers; subclasses implement parse and fill parseResult.
 */
public abstract class LLIParser implements JSonParser{

	/** TAG for debugging. */

	private static final String TAG = LLIParser.class.getSimpleName();
	public static final String RESULT = "result";
	
	public static final String LAST_SYNC_DATE = "lastSyncDate";
	
	/** errorDetails that holds the super class error datas */
	protected Error errorDetail = null;

	protected LLIParseResult parseResult;

	// This variable should be used cautiously
	// Make sure that this is null after passing this to a model class
	protected Object currVal = null;

	public LLIParseResult getParseResult() {
		return parseResult;
	}
	
	/**
	 * Constructor
	 */
	public LLIParser() {
		Log.d(TAG,"ctor start");

		currVal = null;
	}

	/**
	 * Extract contents from InputStream.
	 * 
	 * @param is
	 *            inputStream reference.
	 * @return buffer containing JSON object.
	 * @throws IOException
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		// Reads with the platform default charset; every line, the last included, ends with "\n".
		// Closes the stream.
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(
				is));
		StringBuilder responseStrBuilder = new StringBuilder();
		String inputStr;
		try {
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr).append("\n");
		} finally {
			is.close();
		}
		return responseStrBuilder.toString();
	}

	/**
	 * Method will check whether the name of the tag is contained in the key list
	 * and add the current value to the model accordingly
	 * 
	 * @param name
	 * @return true if the key was found and added
	 */
	public boolean checkNameAndAdd(String name, Set<String> keyList,
			CoreObject model) {

		boolean keyExists = false;
		if (keyList.contains(name)) {
			
			model.setValue(name, currVal);
			keyExists = true;
		}
		// Cleared whether or not the key matched, so an old value never carries into the next key.
		currVal = null;
		return keyExists;
	}
	public boolean checkObjectNameAndAdd(String name, Set<String> keyList,
			JSONObject jsonObj,CoreObject model) throws JSONException {

		boolean keyExists = false;
		if (keyList.contains(name)) {
			HashMap<String, String> map = new HashMap<String, String>();
			
			// A JSON null still stores an empty map under the key; getJSONObject throws if the
			// value is not an object.
			if(!jsonObj.isNull(name)){
			JSONObject objValue =jsonObj.getJSONObject(name);
			
				Iterator<String> iter = objValue.keys();
				while (iter.hasNext()) {
				    String key = iter.next();
				    String value = objValue.getString(key);
				    map.put(key, value);
				}
			}
			model.setValue(name, map);
			keyExists = true;
		}
		return keyExists;
	}
	// currently using string array instead of JSON array.These functions are
	// only for reference.
	public void checkNameAndAddArray(String name, Set<String> keyList,
			CoreObject model) {
	}

	public void fillModel(JSONObject jsonObj, CoreObject model) throws Exception
	{
		Iterator aIterator = jsonObj.keys();
		
		while (aIterator.hasNext()) {
			String key = (String) aIterator.next();
			// getString turns numbers, booleans and nested JSON into text, and turns JSON null
			// into "null".
			currVal = jsonObj.getString(key);

			// Empty values and "null" in any case are skipped, so the model keeps its earlier
			// value for that key.
			if( (!TextUtils.isEmpty((String) currVal)) && (!((String)currVal).equalsIgnoreCase("null") ) ) {
				Log.i(TAG, "Current Value " + currVal);
				checkNameAndAdd(key, model.getKeyNames(),model);
			}
		}
	}
}
