package com.melrevel.posonline.baidu.util;

import android.util.Log;

import com.melrevel.posonline.baidu.application.MyApplication;

/**
 * Error log, silent in a release build.
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		if (!MyApplication.isRelease) {
			// String.valueOf turns a null message into "null", so Log never receives null.
			Log.e(tag, String.valueOf(msg));
		}
	}
}
