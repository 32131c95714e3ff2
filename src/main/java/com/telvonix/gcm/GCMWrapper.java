/*
 * Returns the stored GCM registration id at once. When there is none, it registers on a new thread
 * and posts the resulting id to the main thread for the calling context. An empty return means the
 * id is still pending.
 */
package com.telvonix.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

/**
 * Gets the device's GCM registration id.
 */
public class GCMWrapper {

	/**
	 * Told on the main thread when a registration started by initiateGCM has finished.
	 */
	public interface GCMRegisrationIdListener {
		public void onReceivedRegId(String id);
	}

	/**
	 * Returns the registration id when the device is already registered. Otherwise it returns ""
	 * and registers in the background; the id then goes to the context if that is a
	 * GCMRegisrationIdListener.
	 */
	public String initiateGCM(final Context context) {
		String regId = GCMRegistrar.getRegistrationId(context);
		if (TextUtils.isEmpty(regId)) {
			// Bound to the main looper, so the listener call runs on the UI thread whatever thread
			// called initiateGCM.
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {

				@Override
				public void run() {
					GCMRegistrar.register(context, Config.GOOGLE_PROJECT_ID);
					final String id = GCMRegistrar.getRegistrationId(context);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// An id that is still empty after registering is dropped, and a
							// context that is not a listener gets nothing; in both cases the
							// caller must call again to read the id.
							if (!TextUtils.isEmpty(id) && context instanceof GCMRegisrationIdListener) {
								((GCMRegisrationIdListener) context).onReceivedRegId(id);
							}
						}
					});
				}
			}).start();
		}
		return regId;
	}

}
