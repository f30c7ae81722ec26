/*
 * Builds an AlertDialog around the alert_dialog layout and shows it as soon as the object is
 * constructed. The confirm listener is empty and the cancel button has none, so either button just
 * closes the dialog by the builder's default behaviour.
 */
package com.melrevel.posonline.baidu.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melrevel.posonline.baidu.R;

public class SettingDialog {

	private AlertDialog.Builder mBuilder;
	private Activity mContext;
	private View mView;
	private LoadingDialog mLoading;

	public SettingDialog(Activity context) {
		this.mContext = context;
		initBuilder();
	}

	private void initBuilder() {
		// 加载自定义布局为弹窗
		mView = View.inflate(mContext, R.layout.alert_dialog, null);
		// 点击事件直接在builder中添加，否则要自己控制弹窗隐藏
		// 显示弹窗

		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setView(mView);
		// 设置按钮
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton("取消", null).show();

	}
}
