/*
 * Wraps a themed Dialog whose views are bound from dialog_layout only in initView. initView must
 * run before setText, setPositiveListener, showResult, showProgress, showStates or addText,
 * because they use those view fields. By default the cancel and dismiss buttons close the dialog
 * through one shared listener. showProgress and showStates switch between a progress area and a
 * text area.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;

public class MyDialog extends Dialog {

	private Context context;

	TextView title;
	public TextView text;
	Button positiveBtn;
	public Button negativeBtn;
	public Button dismissBtn;
	/**
	 * Shared listener that just dismisses this dialog; it is attached to the buttons in initView
	 * and showResult.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyDialog.this.dismiss();
		}
	};

	LinearLayout btnLayout;
	LinearLayout dialogContext;

    private LinearLayout stateLayout;
    private LinearLayout proLayout;
    private ProgressBar loadBar;
	public MyDialog(Context context, int theme) {
		super(context, theme);
		// Kept so addText can create TextViews with this context.
		this.context = context;
	}
	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only calls super: the content view is set in initView, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setText(String titleText, String texts) {
		title.setText(titleText);
		text.setText(texts);
	}

	/**设置positive选择
	 */
	public void setPositiveListener(View.OnClickListener listener){
		positiveBtn.setOnClickListener(listener);
	}

	/**设置negetive选择
	 */
	public void setNegetiveListener(View.OnClickListener listener) {

		// The null checks let this run before initView without failing.
		if(negativeBtn != null) {
			
			negativeBtn.setOnClickListener(listener);
		}

		if(dismissBtn != null) {
			dismissBtn.setOnClickListener(listener);
		}
	}

	public void initView() {
		
		// The content view must be set before the findViewById lookups below can find anything.
		setContentView(R.layout.dialog_layout);
		title = (TextView) findViewById(R.id.dialog_title);
		text = (TextView) findViewById(R.id.dialog_text);
		dismissBtn = (Button) findViewById(R.id.dialog_dissmiss_btn);
		positiveBtn = (Button) findViewById(R.id.dialog_ok_btn);
		negativeBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		// Default close behaviour; setNegetiveListener and setPositiveListener can replace it.
		dismissBtn.setOnClickListener(listener);
		negativeBtn.setOnClickListener(listener);
		btnLayout = (LinearLayout) findViewById(R.id.list_btn_layout);
		proLayout = (LinearLayout) findViewById(R.id.pro_layout);
		loadBar = (ProgressBar) findViewById(R.id.load_follow_bar);
		stateLayout = (LinearLayout) findViewById(R.id.dialog_text_layout);
		
	}

	public void dismissBtnLayout() {
		btnLayout.setVisibility(View.GONE);
	}
	
	/**显示结果，点击确定或取消按钮都会关闭对话框
	 */
	public void showResult() {
		// Replaces any listener set earlier through setPositiveListener.
		positiveBtn.setOnClickListener(listener);
		negativeBtn.setOnClickListener(listener);
	}

	public void showProgress() {
		proLayout.setVisibility(View.VISIBLE);
		loadBar.setVisibility(View.VISIBLE);
		stateLayout.setVisibility(View.GONE);
	}
	
	public void showStates() {
		proLayout.setVisibility(View.GONE);
		loadBar.setVisibility(View.GONE);
		stateLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * setBackground needs API 16, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi") public void addText(String[] strings) {
		
		LinearLayout textLay = (LinearLayout) findViewById(R.id.text_line_layout);
		textLay.setVisibility(View.VISIBLE);
		
		for ( int i = 0; i < strings.length; i++) {
			
			TextView tx = new TextView(context);
			tx.setBackground(context.getResources().getDrawable(R.drawable.dialog_center));
			tx.setText(strings[i]);
			// Inserting at index i puts the new strings first, in order, before any existing
			// children; for example, adding {"a","b"} to a layout with one child gives a, b, then
			// the old child.
			textLay.addView(tx, i);
		}
		
	}
}
