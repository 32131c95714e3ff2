/*
 * Static wrappers that pass the tag and message through String.valueOf before calling the platform
 * logger at the same level. This lets callers such as LocationHelper log an exception message that
 * may be null.
 */
package com.telvonix.util;

/**
 * android.util.Log for the app. A null tag or message is logged as "null" instead of throwing.
 */
public final class Log {

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		// The throwable is passed on as is; only the tag and message are converted.
		android.util.Log.e(String.valueOf(tag), String.valueOf(msg), tr);
	}
}
