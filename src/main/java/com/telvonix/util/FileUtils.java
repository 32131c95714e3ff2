/*
 * Static helpers for app files: they open a raw resource by name, write the account JSON to
 * private storage and save a bitmap as a PNG. Write failures are logged, not rethrown. Only
 * saveBitmap reports its outcome, through its return value.
 */
package com.telvonix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Internal file that ProfileManager reads the profile from.
	 */
	private static final String ACCOUNT_FILE = "account.txt";

	private FileUtils() {
	}

	/**
	 * Opens the raw resource with that name, or returns null when there is none.
	 */
	public static InputStream readRawFile(Context context, String name) {
		Resources resources = context.getResources();
		// The name is looked up at run time, without its file extension, and getIdentifier returns
		// 0 when no raw resource has it.
		int id = resources.getIdentifier(name, "raw", context.getPackageName());
		return id == 0 ? null : resources.openRawResource(id);
	}

	/**
	 * Replaces the account file with the JSON text of info.
	 */
	public static void saveAccountInfo(Context context, JSONObject info) {
		// MODE_PRIVATE truncates any existing file, so the new JSON replaces the old instead of
		// being appended. try-with-resources closes the stream even when the write fails.
		try (OutputStream out = context.openFileOutput(ACCOUNT_FILE, Context.MODE_PRIVATE)) {
			out.write(info.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "Could not save " + ACCOUNT_FILE, e);
		}
	}

	/**
	 * Writes bitmap as a PNG to path, creating its folders. Returns path, or null when there is no
	 * bitmap or the file cannot be written.
	 */
	public static String saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(path);
		// Missing parent folders are created. If that fails, opening the stream throws
		// FileNotFoundException, which the catch turns into a null return.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return path;
		} catch (IOException e) {
			Log.e(TAG, "Could not save " + path, e);
			return null;
		}
	}
}
