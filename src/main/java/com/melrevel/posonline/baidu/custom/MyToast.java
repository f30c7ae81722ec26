/*
 * Shows messages in one shared Toast with a custom TextView. Both are created lazily from the
 * application context and then reused, so a new message replaces the text of the previous one.
 */
package com.melrevel.posonline.baidu.custom;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;

public class MyToast {
	private static Toast toast;
	private static TextView v;

	public static void makeText(String msg) {
		try {
			if(v == null){
				v = (TextView) View.inflate(MyApplication.context,
						R.layout.custom_toast, null);
			}
			v.setText(msg);
			if(toast == null){
				toast = Toast.makeText(MyApplication.context, "", Toast.LENGTH_SHORT);
			}
			toast.setView(v);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
