package com.melrevel.posonline.baidu.base;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	/**
	 * The text of a string resource, as getResources().getString(id) gives it.
	 */
	public String getS(int id) {
		return getResources().getString(id);
	}
}
