/*
 * Captures the default display's pixel width and height once, in the constructor, so a later
 * rotation is not reflected.
 */
package com.melrevel.posonline.baidu.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels.
 */
public class ScreenUtil {
	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenUtil(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}
}
