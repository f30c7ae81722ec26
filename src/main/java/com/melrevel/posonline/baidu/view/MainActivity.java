package com.melrevel.posonline.baidu.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.biz.DeviceListBiz;
import com.melrevel.posonline.baidu.custom.DialogActivity;
import com.melrevel.posonline.baidu.custom.EduSohoIconView;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.dao.LastOperationSql;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.service.PushService;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.LogUtil;
import com.melrevel.posonline.baidu.util.NetworkUtil;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.device.MainDeviceManagerFragment;
import com.melrevel.posonline.baidu.view.location.MainLocationServerFragment;
import com.melrevel.posonline.baidu.view.main.MainMainFragment;
import com.melrevel.posonline.baidu.view.message.MainMsgCenterFragment;
import com.melrevel.posonline.baidu.view.welcome.FirstRunHelpActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	public static int windowWidth;
	public static int windowHeight;
	public static int llHeight;
	public static int screenReallyHeight;
	private LinearLayout ll_main_four_button;

	private RelativeLayout rlMainYtmb, rlMainShebeiGuanli,
			rl_main_msg_center;
	/**
	 * Static so MainInterface can reach it without an instance; it holds the views of the latest
	 * MainActivity.
	 */
	private static RelativeLayout rlMainLocationServer;

	private ViewHolder holderMain, holderLocation, holderSheBei, holderMsgCenter;
	/**
	 * -1 means no tab has been clicked yet, while the main fragment is still showing from
	 * initFragment. Otherwise it holds the index of the fragment currently shown.
	 */
	private int fragmentOldCount = -1;
	private String[] normalIconText, selectIconText;	//fragment默认状态和选中状态的4个图和文字
	public LoadingDialog loadingDialog;
	private FragmentManager fragmentManager;
	private Fragment mainFragment, locattionServerFragment, sheBeiManagerFragment, msgCenterFragment;	//4个fragment
	/**
	 * Index order is fixed: 0 main, 1 location, 2 device management, 3 message center. It must
	 * match the order of normal_icontext and select_icontext, because fragmentOldCount indexes all
	 * three.
	 */
	private Fragment fragments[] = new Fragment[4];
	private ViewHolder newHolder, oldHolder;
	private long exitTime = 0;
	/**
	 * This is the same list object as MyApplication.noticeList, so additions here are visible
	 * through both names.
	 */
	private static ArrayList<NoticeType> noticeList = MyApplication.noticeList;
	private static TextView tv_alert_count;

	HttpUtil http;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1234 is forwarded to the location fragment as type 4.
		if (requestCode == 1234) {
			MainLocationServerFragment.MainInterface(4);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		http = new HttpUtil(getApplicationContext());
		NetworkUtil.checkNetworkState(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ImageMoreCircle.screenWidth = wm.getDefaultDisplay().getWidth();
		ImageMoreCircle.screenHeight = wm.getDefaultDisplay().getHeight();
		// A first estimate only; onWindowFocusChanged replaces it with the measured value.
		screenReallyHeight = wm.getDefaultDisplay().getHeight(); //实际高度和最大高度显示一致

		initView();
		initListen();
		initFragment();

		//使用SPUtils是否为第一次运行程序, 默认是（true）
		boolean IS_RUN_YIN_DAO_PAGE = SPUtils.getBoolean(this, "IS_RUN_YIN_DAO_PAGE", true);
		//当第一次进入程序时，跳转引导页面
		if (IS_RUN_YIN_DAO_PAGE) {
			// The guide page opens on top of this activity whenever the flag is true; the flag is
			// not changed here.
			startActivity(new Intent(this, FirstRunHelpActivity.class));
			overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		} 
	}

	// ============== 初始化 ===========Start========================
	private void initView() {
		// The translucent status bar flag is set after setContentView, and failures are only
		// logged.
		try {	//沉浸式状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 获取屏幕宽高
		WindowManager wm = getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();
		
		//点击图标
		ll_main_four_button = (LinearLayout) findViewById(R.id.ll_main_four_button);
		// measure(0, 0) passes UNSPECIFIED specs, so the bar's height can be read before the first
		// layout pass.
		ll_main_four_button.measure(0, 0);
		llHeight = ll_main_four_button.getMeasuredHeight();

		holderMain = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_ytmb), (TextView) findViewById(R.id.tv_main_body));
		holderLocation = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_location_server), (TextView) findViewById(R.id.tv_location_body));
		holderSheBei = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_shebei_guanli), (TextView) findViewById(R.id.tv_shebei_guanli_body));
		holderMsgCenter = new ViewHolder((EduSohoIconView) findViewById(R.id.iftv_main_msg_center), (TextView) findViewById(R.id.tv_msg_center_body));
		
		//图标背景
		rlMainYtmb = (RelativeLayout) findViewById(R.id.rl_main_ytmb);
		rlMainLocationServer = (RelativeLayout) findViewById(R.id.rl_main_location_server);
		rlMainShebeiGuanli = (RelativeLayout) findViewById(R.id.rl_main_shebei_guanli);
		rl_main_msg_center = (RelativeLayout) findViewById(R.id.rl_main_msg_center);
		//预先计算底部图标size，再设置焦点个数位置坐标
		rl_main_msg_center.measure(0, 0);
		int width = rl_main_msg_center.getMeasuredWidth();
		int height = rl_main_msg_center.getMeasuredHeight();
		height = height * 0;	//焦点个数的TextView高度，应该先获得layout_wifth和layout_height
		
		tv_alert_count = (TextView) findViewById(R.id.tv_alert_count);
		//焦点位置设置，焦点个数
		ViewGroup.LayoutParams aParams = tv_alert_count.getLayoutParams();
		ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(aParams);
		// The badge's left margin is 1.2 times the tab width, so a tab 200 wide puts the badge 240
		// from the left.
		mParams.setMargins((int)(width * 1.2), height, 0, 0);	//上下距离直接给定
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mParams);
		tv_alert_count.setLayoutParams(layoutParams);
		tv_alert_count.setText(noticeList.size() + "");

		//获取默认text，选中text的数组
		normalIconText = getResources().getStringArray(R.array.normal_icontext);
		selectIconText = getResources().getStringArray(R.array.select_icontext);

		// 初始化默认fragmemt的状态
		cancleEnabled(holderMain);
		holderMain.iconText.setText(selectIconText[0]);
		cancleEnabled(holderLocation);
		cancleEnabled(holderSheBei);
		cancleEnabled(holderMsgCenter);
		showEnabled(holderMain);

		newHolder = holderMain;
	}

	// =====初始化监听=========
	private void initListen() {
		rlMainYtmb.setOnClickListener(new MyOnClickListen(holderMain));
		rlMainLocationServer.setOnClickListener(new MyOnClickListen(holderLocation));
		rlMainShebeiGuanli.setOnClickListener(new MyOnClickListen(holderSheBei));
		rl_main_msg_center.setOnClickListener(new MyOnClickListen(holderMsgCenter));
	}

	// =============初始化fragment==============
	private void initFragment() {
		mainFragment = new MainMainFragment();	//云图秘笈
		locattionServerFragment = new MainLocationServerFragment(); //实时定位
		sheBeiManagerFragment = new MainDeviceManagerFragment();	//设备管理
		msgCenterFragment = new MainMsgCenterFragment();	//消息中心
		// Recreated (after a rotation, for instance): the fragments restored by super.onCreate are
		// reused, as four more would lie over them.
		if (getSupportFragmentManager().findFragmentByTag("fragment1") != null) {
			mainFragment = getSupportFragmentManager().findFragmentByTag("fragment1");
			locattionServerFragment = getSupportFragmentManager().findFragmentByTag("fragment2");
			sheBeiManagerFragment = getSupportFragmentManager().findFragmentByTag("fragment3");
			msgCenterFragment = getSupportFragmentManager().findFragmentByTag("fragment4");
		}
		fragments[0] = mainFragment;
		fragments[1] = locattionServerFragment;
		fragments[2] = sheBeiManagerFragment;
		fragments[3] = msgCenterFragment;
		// ----------获得依赖的FragmentManager-----------------
		fragmentManager = getSupportFragmentManager();
		// ---------获得FragmentTransaction-----------------
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (!mainFragment.isAdded()) {
			fragmentTransaction.add(R.id.fl_main_all_fragment, mainFragment, "fragment1");
			fragmentTransaction.add(R.id.fl_main_all_fragment, locattionServerFragment, "fragment2");
			fragmentTransaction.add(R.id.fl_main_all_fragment, sheBeiManagerFragment, "fragment3");
			fragmentTransaction.add(R.id.fl_main_all_fragment, msgCenterFragment, "fragment4");
		}
		fragmentTransaction.show(mainFragment);
		fragmentTransaction.hide(locattionServerFragment);
		fragmentTransaction.hide(sheBeiManagerFragment);
		fragmentTransaction.hide(msgCenterFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int location[] = new int[2];
		ll_main_four_button.getLocationInWindow(location);
		ll_main_four_button.getLocationOnScreen(location);
		// The top of the bottom bar plus its measured height gives the real bottom of the usable
		// screen. For example, a top of 1720 and a height of 200 give 1920.
		screenReallyHeight = location[1] + llHeight;
		// The grid is rebuilt only when this differs from the display height stored in onCreate,
		// for example when a navigation bar takes space.
		if (ImageMoreCircle.screenHeight != screenReallyHeight) { //true则修改
			MainMainFragment mmf = (MainMainFragment) mainFragment;
			mmf.initGridView();
		}
	};

	/**
	 * Static entry for other screens. It clicks the location tab of the activity that last ran
	 * initView, through the static field.
	 */
	public static void MainInterface(int type) {
		if (type == 1) {	//手动点击实时定位并返回
			rlMainLocationServer.performClick();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PushService.isrun = true;
		// PushService.isrun is set before the service starts, so a service stopped by an offline
		// message runs again when the activity resumes.
		startService(new Intent(MainActivity.this, PushService.class));
		String IMEI_NUMBER = SPUtils.getString(this, "IMEI_NUMBER", "");
		String TER_ID = SPUtils.getString(this, "TER_ID", "");
		String TER_NAME = SPUtils.getString(this, "TER_NAME", "");
		//判断IMEI等号是否为空
		if (!IMEI_NUMBER.equals("") && !TER_ID.equals("") && !TER_NAME.equals("")) {
			// Integer.valueOf throws NumberFormatException if the stored TER_ID is not a number.
			MyApplication.terId = Integer.valueOf(TER_ID);
			MyApplication.imeiNumber = IMEI_NUMBER;
			MyApplication.terName = TER_NAME.trim();
			//延迟运行显示设备名，
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//遍历存有名字TextView的集合
					for (int i = 0; i < MyApplication.tvList.size(); i++) {
						//除TextView设备管理外的其他TV
						if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
							MyApplication.tvList.get(i).setText(MyApplication.terName);
						} else { //获取TV设备管理
							// Only the device management TextView gets the current-device prefix;
							// all others show the bare name.
							MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text) + MyApplication.terName);
						}
					}
				}
			}, 200);
		} else {
			// 查询设备名称
			new MyAsyncTask("1").execute("");
		}
		/** 刷新消息的未读条数 **/
		MainMsgCenterFragment.initRedCount();
		MainMsgCenterFragment.initTextView();
		tv_alert_count.setText(noticeList.size() + "");
		refreshTVStatus();	//消息中心是否显示未读具体条数
		//当主界面显示时，代表所有消息已查询过，此通知栏推送消息应该清空
		if (MyApplication.noticeList.size() == 0) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(0);
		}
	}
	/**查询设备名称异步方法实现*/
	class MyAsyncTask extends AsyncTask<String, String, Object> {

		String type;

		public MyAsyncTask(String type) {
			super();
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(MainActivity.this);
			}
			loadingDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			List<Device> list = null;
			if ("1".equals(type)) {
				DeviceListBiz dlBiz = new DeviceListBiz();
				// Only the first device of the result is used below.
				list = dlBiz.getDeviceList(http, null, 1, 1, "VirSortField", "ASC", null, null);
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if ("1".equals(type)) {
				@SuppressWarnings("unchecked")
				List<Device> list = (List<Device>) result;
				// A null result would throw here; doInBackground returns null only when type is
				// not "1".
				if (list.size() != 0) {
					/*** 查询所有设备 成功 **/
					MyApplication.device = list.get(0);
					MyApplication.terId = list.get(0).getTerId();
					MyApplication.imeiNumber = list.get(0).getImeiNo();
					MyApplication.terName = list.get(0).getTerName().trim();
					SPUtils.putString(MainActivity.this, "IMEI_NUMBER", MyApplication.imeiNumber);
					SPUtils.putString(MainActivity.this, "TER_ID", MyApplication.terId + "");
					SPUtils.putString(MainActivity.this, "TER_NAME", MyApplication.terName);
					for (int i = 0; i < MyApplication.tvList.size(); i++) {
						if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
							MyApplication.tvList.get(i).setText(MyApplication.terName);
						} else {
							MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text) + MyApplication.terName);
						}
					}
					MainDeviceManagerFragment.MainInterface();
					MainLocationServerFragment.MainInterface(3);
				} else {
					LogUtil.e("TAG", "device实体类为空");
				}
			}
			// The dialog is dismissed whether or not a device was found.
			loadingDialog.dismiss();
		}
	}
	

	/**设置TV通知显示状体： 未读通知信息条数是否显示*/
	private static void refreshTVStatus() {
		// The count is compared as text, so the badge hides only when it reads exactly "0".
		if (tv_alert_count.getText().equals("0")) {
			tv_alert_count.setVisibility(View.GONE);
		} else {
			tv_alert_count.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		// Returning false lets the system handle other keys and the back key as well.
		return false;
	}

	public void exitApp() {
		// A second back press within 2000 ms sends the user to the home screen. The activity is
		// not finished, so it stays in memory.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			MyToast.makeText("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	// ============各种监听================
	class MyOnClickListen implements View.OnClickListener {
		ViewHolder holder;

		public MyOnClickListen(ViewHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Holders are compared by identity, so clicking the tab that is already selected does
			// nothing.
			oldHolder = newHolder;
			newHolder = holder;

			if (oldHolder != newHolder) {
				// ---------获得FragmentTransaction-----------------
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// On the first switch, fragmentOldCount is still -1, so the initially shown
				// fragments[0] must be hidden here. The switch below only hides
				// fragments[fragmentOldCount] once it is not -1.
				if (fragmentOldCount != -1) { //fragment切换
					oldHolder.iconText.setText(normalIconText[fragmentOldCount]);
				} else if (fragmentOldCount == -1) { //默认fragment 切换到其他fragment
					// 记录原选中的Index,并移除
					oldHolder.iconText.setText(normalIconText[0]);
					fragmentTransaction.hide(fragments[0]);
				}
				cancleEnabled(oldHolder);
				// ---------- 设置切换后fragment 状态为选中状态----------
				showEnabled(newHolder);
				// ---------- 对fragment 进行移除 添加 显示操作----------
				switch (v.getId()) {
				// 云图秘籍
				case R.id.rl_main_ytmb:
					if (fragmentOldCount != -1) {
						fragmentTransaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 0;
					// All four fragments are already added in initFragment, so add only runs if
					// one has been removed since. Adding twice would throw.
					if (!fragments[fragmentOldCount].isAdded()) {
						fragmentTransaction.add(R.id.fl_main_all_fragment, mainFragment, "fragment1");
					}
					fragmentTransaction.show(fragments[fragmentOldCount]);
					fragmentTransaction.commit();
					break;
				// 实时定位
				case R.id.rl_main_location_server:
					if (fragmentOldCount != -1) {
						fragmentTransaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 1;
					if (!fragments[fragmentOldCount].isAdded()) {
						fragmentTransaction.add(R.id.fl_main_all_fragment, locattionServerFragment, "fragment2");
					}
					fragmentTransaction.show(fragments[fragmentOldCount]);
					fragmentTransaction.commit();
					break;
				// 设备管理
				case R.id.rl_main_shebei_guanli:
					if (fragmentOldCount != -1) {
						fragmentTransaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 2;
					if (!fragments[fragmentOldCount].isAdded()) {
						fragmentTransaction.add(R.id.fl_main_all_fragment, sheBeiManagerFragment, "fragment3");
					}
					fragmentTransaction.show(fragments[fragmentOldCount]);
					fragmentTransaction.commit();
					break;
				// 消息中心
				case R.id.rl_main_msg_center:
					if (fragmentOldCount != -1) {
						fragmentTransaction.hide(fragments[fragmentOldCount]);
					}
					fragmentOldCount = 3;
					if (!fragments[fragmentOldCount].isAdded()) {
						fragmentTransaction.add(R.id.fl_main_all_fragment, msgCenterFragment, "fragment4");}
					fragmentTransaction.show(fragments[fragmentOldCount]);
					fragmentTransaction.commit();
					break;
				default:
					break;
				}
				// By now fragmentOldCount holds the new tab index, so the selected text is taken
				// from the same position.
				newHolder.iconText.setText(selectIconText[fragmentOldCount]);
			}
		}
	}

	// =====底部切换fragment监听=============
	public void showEnabled(ViewHolder holder) {
		holder.iconText.setEnabled(true);
		holder.bodyText.setEnabled(true);
	}

	public void cancleEnabled(ViewHolder holder) {
		holder.iconText.setEnabled(false);
		holder.bodyText.setEnabled(false);
	}

	class ViewHolder {
		EduSohoIconView iconText;
		TextView bodyText;

		public ViewHolder(EduSohoIconView iconText, TextView bodyText) {
			super();
			this.iconText = iconText;
			this.bodyText = bodyText;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//保存homeList到LastOperationSql
		LastOperationSql los = new LastOperationSql(this);
		// homeList is saved on every destroy, including configuration changes.
		los.saveObject(MyApplication.homeList);
	}

	/**
	 * The receiver uses static views, so it needs a MainActivity whose initView has run; otherwise
	 * tv_alert_count is null.
	 */
	public static class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NoticeType pushmsg = intent
					.getParcelableExtra("PULLSERVICE");
			// Every broadcast adds one notice, so the badge count grows by one per push.
			noticeList.add(pushmsg);
			tv_alert_count.setText(noticeList.size()+"");
			refreshTVStatus();
			MainMainFragment.tv_pushmsg.setText(pushmsg.getCotent());
			MainMsgCenterFragment.initRedCount();
			MainMsgCenterFragment.initTextView();
			// 设备下线
			if (pushmsg.getCotent().contains("下线")) {
				PushService.isrun = false;
				Intent i = new Intent(context, DialogActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}
