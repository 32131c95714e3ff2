/*
 * Base class for model objects that keep their fields in a string-keyed map instead of Java
 * fields. Subclasses declare their key names and build typed getters and setters on setValue and
 * the getXxxValue readers. Those readers accept either the boxed type or a string, and fall back
 * to a default when the key is missing or the value cannot be parsed. A separate meta map holds
 * values kept apart from the main fields and is read through the getMeta methods.
 */
package com.telvonix.model;

import android.util.Log;

import com.telvonix.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

abstract public class CoreObject {

	private static final String TAG = CoreObject.class.getSimpleName();

	/**
	 * Holds the object's field values; getDictionary exposes this live map, and setDictionary
	 * replaces it.
	 */
	private HashMap<String, Object> dictionary = null;
	private HashMap<String, Object> metaDictionary = null;
	private HashMap<String, Object> fieldAccessMap = null;

	/**
	 * All three maps start empty, so any read before a set returns the default instead of failing.
	 */
	public CoreObject() {
		this.dictionary = new HashMap<String, Object>();
		fieldAccessMap = new HashMap<String, Object>();
		metaDictionary = new HashMap<String, Object>();
	}

	public Set<String> getKeys() {
		return this.dictionary.keySet();
	}

	public abstract Set<String> getKeyNames();

	public Object getValue(String key) {
		return getValue(key, this.dictionary);
	}

	public Object getMetaValue(String key) {
		return getValue(key, this.metaDictionary);
	}

	/**
	 * A missing key is logged and gives null, the same result as a key stored with a null value.
	 */
	public Object getValue(String key, HashMap<String, Object> dictionary) {
		Object value = null;
		if (dictionary.containsKey(key)) {
			value = dictionary.get(key);
		} else {
			Log.d("CoreObject", "dictionary missing key [" + key + "]");
		}
		return value;
	}

	public void setValue(String key, Object value) {
		this.dictionary.put(key, value);
	}

	public void setMetaValue(String key, Object value) {
		this.metaDictionary.put(key, value);
	}

	public void setFieldAccess(String key, Object value) {
		this.fieldAccessMap.put(key, value);
	}

	public String getMetaStringValue(String key) {
		return getMetaStringValue(key, null);
	}

	public String getMetaStringValue(String key, String defaultValue) {
		String value = (String) this.getMetaValue(key);
		return value != null ? value : defaultValue;
	}

	public int getMetaIntValue(String key) {
		return getMetaIntValue(key, 0);
	}

	/**
	 * Takes an Integer as it is or parses a String, so "15" gives 15, while "1.5" fails to parse,
	 * is logged, and gives defaultValue.
	 */
	public int getMetaIntValue(String key, int defaultValue) {
		Integer intValue = null;
		Object valObj = this.getMetaValue(key);
		if (valObj != null) {
			if (valObj instanceof Integer) {
				intValue = (Integer) valObj;
			} else {
				try {
					intValue = Integer.parseInt((String) valObj);
				} catch (NumberFormatException ne) {
					Log.w(TAG, "Not a valid integer", ne);
				}
			}
		}

		return intValue != null ? intValue : defaultValue;
	}

	public String getStringValue(String key) {
		return getStringValue(key, null);
	}

	public String getStringValue(String key, String defaultValue) {
		String value = (String) this.getValue(key);
		if (value != null) {
			// Decoding happens on every read, and the stored value is left unchanged.
			value = StringUtil.decodeHTML(value);
		} else {
			value = defaultValue;
		}
		return value;
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	/**
	 * Same conversion as getMetaIntValue but over the main map; the stored value must be an
	 * Integer or a String for the cast to succeed.
	 */
	public int getIntValue(String key, int defaultValue) {
		Integer intValue = null;
		Object valObj = this.getValue(key);
		if (valObj != null) {
			if (valObj instanceof Integer) {
				intValue = (Integer) valObj;
			} else {
				try {
					intValue = Integer.parseInt((String) valObj);
				} catch (NumberFormatException ne) {
					Log.w(TAG, "Not a valid integer", ne);
				}
			}
		}

		return intValue != null ? intValue : defaultValue;
	}

	public long getLongValue(String key) {
		return getLongValue(key, 0);
	}

	public long getLongValue(String key, long defaultValue) {
		Long longValue = null;
		Object valObj = this.getValue(key);
		if (valObj != null) {
			if (valObj instanceof Long) {
				longValue = (Long) valObj;
			} else {
				try {
					// Unlike the other readers, this parses toString(), so an Integer 5 stored
					// under the key reads as 5L.
					longValue = Long.parseLong(valObj.toString());
				} catch (NumberFormatException ne) {
					Log.w(TAG, "Not a valid integer", ne);
				}
			}
		}

		return longValue != null ? longValue : defaultValue;
	}

	public float getFloatValue(String key) {
		return getFloatValue(key, 0.0f);
	}

	public float getFloatValue(String key, float defaultValue) {
		Float floatValue = null;
		Object valObj = this.getValue(key);
		if (valObj != null) {
			if (valObj instanceof Float) {
				floatValue = (Float) valObj;
			} else {
				try {
					floatValue = Float.parseFloat((String) valObj);
				} catch (NumberFormatException ne) {
					Log.w(TAG, "Not a valid float number", ne);
				}
			}
		}

		return floatValue != null ? floatValue : defaultValue;
	}

	public double getDoubleValue(String key) {
		return getDoubleValue(key, 0.0);
	}

	public double getDoubleValue(String key, double defaultValue) {
		Double doubleValue = null;
		Object valObj = this.getValue(key);
		if (valObj != null) {
			if (valObj instanceof Double) {
				doubleValue = (Double) valObj;
			} else {
				try {
					doubleValue = Double.parseDouble((String) valObj);
				} catch (NumberFormatException ne) {
					Log.w(TAG, "Not a valid double number", ne);
				}
			}
		}

		return doubleValue != null ? doubleValue : defaultValue;
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		Boolean booleanValue = null;
		Object valObj = this.getValue(key);
		if (valObj != null) {
			if (valObj instanceof Boolean) {
				booleanValue = (Boolean) valObj;
			} else {
				// A string value becomes true only for "true" in any letter case. "yes" gives
				// false even when defaultValue is true, because the default applies only to a
				// missing value.
				booleanValue = Boolean.parseBoolean((String) valObj);
			}
		}

		return booleanValue != null ? booleanValue : defaultValue;
	}

	public void logMe() {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = this.getKeys().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Entries are appended with no separator, for example "a = 1b = 2".
			sb.append(key + " = " + this.getValue(key));
		}
		String TAG = this.getClass().getSimpleName();
		Log.d(TAG, TAG + " [" + sb.toString() + "]");
	}

	/**
	 * @return the dictionary
	 */
	public HashMap<String, Object> getDictionary() {
		return dictionary;
	}

	/**
	 * @param dictionary
	 *            the dictionary to set
	 */
	public void setDictionary(HashMap<String, Object> dictionary) {
		// Stores the given map itself, not a copy, so later changes by the caller show up in this
		// object.
		this.dictionary = dictionary;
	}

}
