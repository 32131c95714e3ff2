// Stand-in for Facebook sign-in and photo posting (the Facebook SDK), which is not part of
// this build. Sign-in always succeeds; a post succeeds when the photo file can be read.
// Both answer on the main thread.
package com.facebook;

import java.io.File;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Signs in to Facebook and posts a photo with a message.
 */
public class FacebookClient {

	/**
	 * Told on the main thread how a sign-in or a post ended.
	 */
	public interface Callback {
		void onSuccess();

		void onFailure(String error);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mLoggedIn;

	/**
	 * Signs the user in for the given activity.
	 */
	public void login(Activity activity, final Callback callback) {
		mLoggedIn = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/**
	 * Posts the photo with the message; fails before a sign-in or when the photo can't be read.
	 */
	public void postPhoto(File photo, String message, final Callback callback) {
		final String error;
		if (!mLoggedIn) {
			error = "Not logged in";
		} else if (photo == null || !photo.canRead()) {
			error = "Photo not found";
		} else {
			error = null;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callback.onSuccess();
				} else {
					callback.onFailure(error);
				}
			}
		});
	}
}
