package com.melrevel.posonline.baidu.view.devicelist;

/**
 * Guards against a second click that follows the first too fast.
 */
public class Utils {

	/**
	 * This is static, so one clock is shared by every caller.
	 */
	private static long lastClickTime;

	/**
	 * true when the last call was less than half a second ago.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Every call resets the clock, fast or not. With three clicks 300 ms apart, the second and
		// third both count as fast.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
