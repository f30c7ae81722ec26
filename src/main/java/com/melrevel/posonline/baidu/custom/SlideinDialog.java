package com.melrevel.posonline.baidu.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog that slides in from a side of the screen: its size, gravity and window animations are
 * set through the setters below.
 */
public class SlideinDialog extends Dialog {

	public SlideinDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setWidth(int width) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		window.setAttributes(lp);
	}

	public void setHeight(int height) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = height;
		window.setAttributes(lp);
	}

	public void setGravity(int gravity) {
		getWindow().setGravity(gravity);
	}

	public void setWindowAnimations(int resId) {
		getWindow().setWindowAnimations(resId);
	}
}
