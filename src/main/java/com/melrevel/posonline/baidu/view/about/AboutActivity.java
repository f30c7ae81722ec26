/*
 * Shows the About screen: onCreate sets the layout and then initView wires the header and three
 * clickable rows. The back button closes the screen with the reverse slide animation, the version
 * row opens GuideActivity with a "showDiffer" flag, and the update row shows a "no update" toast
 * only when the network check passes. initImagePath works on its own: it picks a JPEG path on
 * external storage or in the app's files directory, keeps it in the static TEST_IMAGE, and writes
 * the launcher icon there if the file does not exist yet.
 */
package com.melrevel.posonline.baidu.view.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.NetworkUtil;
import com.melrevel.posonline.baidu.util.Tools;
import com.melrevel.posonline.baidu.view.welcome.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends BaseActivity {

	private View versionLay;
	private View updateLay;
	private View shareLay;
	private ImageView shareApp;
	private TextView version_now;
	private ImageView copyRight;
	private TextView versionBtn;
	private TextView checkUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	public void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.about_head);
		// Before KitKat the header is set to a fixed 40dp height. The cast requires the header's
		// parent to be a RelativeLayout; any other parent throws ClassCastException.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 40);
			rl_head.setLayoutParams(lp);
		}

		RelativeLayout leftBtn = (RelativeLayout) rl_head.findViewById(R.id.rl_regist_return);
		TextView middleText = (TextView) rl_head.findViewById(R.id.tv_title);
		versionLay = findViewById(R.id.about_layout3);
		updateLay = findViewById(R.id.about_layout2);
		shareLay = findViewById(R.id.about_layout4);
		try {
			getResources().openRawResource(R.drawable.copyright).close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		copyRight = (ImageView) findViewById(R.id.copy_right);
		versionBtn = (TextView) findViewById(R.id.version_diff);
		shareApp = (ImageView) findViewById(R.id.share_app);
		checkUpdate = (TextView) findViewById(R.id.check_update);

		middleText.setText(R.string.set_text);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});

		version_now = (TextView) findViewById(R.id.version_now);
		// If the package lookup throws NameNotFoundException, the error is logged and the version
		// text keeps whatever the layout gave it.
		try {
			version_now.setText(Tools.getCurrentVersion(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		versionLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
				intent.putExtra("showDiffer", true);
				startActivity(intent);
				overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			}
		});

		updateLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false network check returns without any message, so the toast appears only
				// when the device is online.
				if (NetworkUtil.checkNetworkState(AboutActivity.this) == false) {
					return;
				} else {
					Toast.makeText(AboutActivity.this, "暂无更新", Toast.LENGTH_SHORT).show();
				}
			}
		});

		shareLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Static, so every instance and any caller read the same path. It is null before initImagePath
	 * runs and after a failed run.
	 */
	public static String TEST_IMAGE;
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private static final String FILE_NAME = "/share_pic_yt3.jpg";

	private void initImagePath() {
		try {
			// External storage is used only when it is mounted and its root exists. Otherwise the
			// path falls back to the application's internal files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
			}
			File file = new File(TEST_IMAGE);

			// The icon is written only on the first run. An existing file is reused unchanged,
			// whatever it holds.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				// JPEG at quality 100, the highest level the compress call accepts.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any Throwable, including I/O or decode errors, clears the path so that users of
			// TEST_IMAGE can detect that no image is available.
			TEST_IMAGE = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
