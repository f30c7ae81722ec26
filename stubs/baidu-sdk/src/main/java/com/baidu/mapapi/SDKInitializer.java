/* Stand-in for the Baidu SDK: keeps the application context for the stand-in's own services. */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
	private static Context sContext;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The context given to initialize, used by the stand-in's GeoCoder. */
	public static Context getContext() {
		return sContext;
	}
}
