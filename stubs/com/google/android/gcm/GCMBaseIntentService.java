// Stand-in for the base of the app's push message service (com.google.android.gcm.
// GCMBaseIntentService from the GCM client library), which is not part of this build. The push
// service hands each message to the app's subclass as an intent with the action
// com.google.android.c2dm.intent.RECEIVE and the message's data as extras; onMessage gets it.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the push service's intents to the subclass: messages to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** A message has arrived; its data are the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only RECEIVE is handled in this stub; the library's base also turns registration intents
		// into onRegistered, onUnregistered and onError calls.
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(getApplicationContext(), intent);
		}
	}
}
