// Stand-in for Google Cloud Messaging registration (com.google.android.gcm.GCMRegistrar from the
// GCM client library), which is not part of this build and whose service can not be reached.
// register hands the app a random registration id, kept in the app's preferences so the same id
// comes back on later runs. Unlike the real one, it has stored the id by the time it returns.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the app for messages and remembers its registration id.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Returns the stored registration id, or "" when the app is not registered yet.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the app for the given sender ids; afterwards getRegistrationId gives its id.
	 */
	public static synchronized void register(Context context, String... senderIds) {
		// A stored id is reused in this stub. The library sends a fresh request on every call and
		// reports the id later, through the service's onRegistered.
		if (getRegistrationId(context).length() == 0) {
			String regId = UUID.randomUUID().toString().replace("-", "");
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
