/*
 * Shows a static contact page that sets its own title, hides the clear button and returns with the
 * reverse slide animation. doClick handles a tap on the website row by opening that row's text in
 * any activity that can view it.
 */
package com.melrevel.posonline.baidu.view.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.util.DensityUtil;

public class TelUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianxi_we_activity);
		initView();
		initListen();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();//取标题栏当前的布局参数 线性布局参数
			lp.height = DensityUtil.dip2px(this, 40);// 控件的高强制设成40dp
			rl_head.setLayoutParams(lp);//使设置好的布局参数应用到标题栏上
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.lianxi_women_exit));
		// This page has nothing to clear, so the shared header's clear button is removed from the
		// layout.
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
	}

	/**
	 * 初始化监听
	 */
	private void initListen() {
		// 左上角返回
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TelUsActivity.this.finish();
				TelUsActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});
	}


	/**
	 * Only the ll_wangzhan id is handled; any other view falls through the switch and nothing
	 * happens.
	 */
	public void doClick(View view) {
		Intent intent;
		Uri uri;
		String wangzhan="";
		switch (view.getId()){
			case R.id.ll_wangzhan:
				// 用浏览器打开第一个子控件中显示的网址
				TextView tw= (TextView) ((LinearLayout)view).getChildAt(0);
				intent = new Intent(Intent.ACTION_VIEW);
				wangzhan=tw.getText().toString();
				uri=Uri.parse(wangzhan);
				intent.setData(uri);
				// startActivity throws ActivityNotFoundException when no installed activity can
				// handle the parsed URI.
				startActivity(intent);
				break;
		}
	}
}
