package com.melrevel.posonline.baidu.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.view.login.LoginActivity;

/**
 * 下线通知：推送消息含“下线”时弹出，按钮回到登录界面重新登录
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		findViewById(R.id.back_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
				intent.putExtra("xiaxian", true);
				startActivity(intent);
				DialogActivity.this.finish();
			}
		});
	}
}
