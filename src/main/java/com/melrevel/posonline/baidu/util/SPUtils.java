/*
 * Reads and writes boolean, string and int settings in the private preferences file config; each
 * put commits synchronously, blocking until the value is written.
 */
package com.melrevel.posonline.baidu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings kept in one private SharedPreferences file.
 */
public class SPUtils {
	private static final String FILE_NAME = "config";

	/**
	 * Looked up on every call; the file is shared across the app, so any of its Contexts reaches
	 * the same settings.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}
}
