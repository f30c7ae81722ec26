/*
 * Shows a paged, filterable, sortable device list and hands the tapped device to MainActivity.
 * Every load goes through the same path: a trigger sets the shared query fields pageIndex,
 * sortField, sortWay, condition and agentId, then starts a new MyAsyncTask, which passes them to
 * DeviceListBiz.getDeviceList off the main thread. Triggers include first open, pull-to-refresh,
 * load-more, a sort pick, a category or search tap, and an agent choice arriving through mHandler.
 * onPostExecute either replaces mDatas or, when isLoadMore is set, appends to it. Picking a device
 * stores it in MyApplication and SPUtils and then finishes the screen.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.adapter.DeviceAdapter;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.biz.DeviceListBiz;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.custom.RefreshLayout;
import com.melrevel.posonline.baidu.custom.RefreshLayout.OnLoadListener;
import com.melrevel.posonline.baidu.custom.slidelistview.SlideListView;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.NetworkUtil;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.util.ScreenUtil;
import com.melrevel.posonline.baidu.view.MainActivity;
import com.melrevel.posonline.baidu.view.device.MainDeviceManagerFragment;
import com.melrevel.posonline.baidu.view.location.MainLocationServerFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备列表Activity
 * 
 */
public class DevicelistActivity extends BaseActivity {

	private RefreshLayout srl_refresh;

	// 设备排序Pop
	private ListView mPopLv;
	private PopupWindow mPopWindow;
	protected RightLayoutDialog contactDialog;

	// 设备搜索
	private EditText et_search;

	// 设备分类搜索
	private RelativeLayout rl_attention, rl_drive, rl_stop, rl_offline, rl_unuse, rl_alarm, rl_online;

	private List<Device> mDatas = new ArrayList<Device>();
	private SlideListView mLv;
	private DeviceAdapter mAdapter;
	// 标题布局
	private RelativeLayout rl_sort, rl_search;
	private TextView tv_title, tv_return, tv_sort, tv_dailishang;
	
	/**
	 * Set in onDestroy so that a task started afterwards does not create or show a loading dialog
	 * on a closing screen.
	 */
	private boolean isDestroy = false;

	/**
	 * pageIndex starts at 1; most triggers reset it to 1, and only refreshLvFootState increases
	 * it.
	 */
	private int pageIndex = 1, pageSize = 15;
	/**
	 * condition is a query fragment sent to the server; each click branch leaves it URL-encoded,
	 * and mHandler resets it to empty.
	 */
	private String sortField = "VirSortField", sortWay = "ASC", condition = "", agentId = "";
	/**
	 * True only from refreshLvFootState until the next onPostExecute; while it is true, results
	 * are appended and no loading dialog is shown.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which attaches the adapter to mLv. initListen must
		// run last because it registers listeners on mPopLv and mAdapter, both created in
		// initData.
		setContentView(R.layout.activity_devicelist);

		initView();

		initData();

		initListen();
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.car_list));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		tv_return = (TextView) findViewById(R.id.tv_return);
		rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		// 设备分类搜索item
		rl_attention = (RelativeLayout) findViewById(R.id.rl_attention);
		rl_drive = (RelativeLayout) findViewById(R.id.rl_drive);
		rl_stop = (RelativeLayout) findViewById(R.id.rl_stop);
		rl_offline = (RelativeLayout) findViewById(R.id.rl_offline);
		rl_unuse = (RelativeLayout) findViewById(R.id.rl_unuse);
		rl_alarm = (RelativeLayout) findViewById(R.id.rl_alarm);
		rl_online = (RelativeLayout) findViewById(R.id.rl_online);
		// 代理商代理的设备
		tv_dailishang = (TextView) findViewById(R.id.tv_dailishang);
		tv_dailishang.setVisibility(View.VISIBLE);

		mLv = (SlideListView) findViewById(R.id.lv);
		// 添加Head层
		View head = View.inflate(this, R.layout.slistview_head, null);
		// The header is added as not selectable and shifts every row position by one, which is why
		// item clicks look up mDatas by id rather than by position.
		mLv.addHeaderView(head, null, false);
		
		srl_refresh = (RefreshLayout) findViewById(R.id.srf_refresh);
		srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
	}

	/**
	 * 初始化操作
	 */
	private void initData() {
		// 初始化PopListView
		mPopLv = new ListView(this);
		// 去除分割线
		mPopLv.setDividerHeight(0);
		mPopLv.setEnabled(true);
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.default_sort));
		list.add(getResources().getString(R.string.name_sort));
		list.add(getResources().getString(R.string.time_sort));
		mPopLv.setAdapter(new ArrayAdapter<String>(DevicelistActivity.this, R.layout.item_device_pop, list));

		mAdapter = new DeviceAdapter(this, mDatas);
		mLv.setAdapter(mAdapter);

		// The first load runs with the defaults: page 1 of 15 rows, "VirSortField" ascending, an
		// empty condition and an empty agentId.
		new MyAsyncTask(null).execute();
	}
	
	/**
	 * 刷新上拉后的状态以及操作
	 */
	private void refreshLvFootState() {
		// Paging stops when the list is empty or already holds the total that the first item
		// reports through getTotalItems(). Example: with 15 of 40 rows loaded, pageIndex goes from
		// 1 to 2 and rows 16 to 30 are fetched; with 40 of 40 loaded, setNoMoreData is called
		// instead.
		if ((mDatas.size() == 0) || (mDatas.size() >= mDatas.get(0).getTotalItems())) {
			srl_refresh.setNoMoreData();
		} else {
			pageIndex++;
			isLoadMore = true;
			new MyAsyncTask(null).execute();
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListen() {
		srl_refresh.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				refreshLvFootState();
			}
		});
		
		srl_refresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh returns to page 1 but keeps the current sort, condition and agentId;
				// isLoadMore stays false, so the list is replaced.
				pageIndex = 1;
				new MyAsyncTask(null).execute();
			}
		});
		
		mPopLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// These branches do not reset pageIndex themselves; the shared click listener
				// already set it to 1 when rl_sort was tapped to open this popup.
				if (position == 0) { // 默认排序
					tv_sort.setText(getResources().getString(R.string.default_sort));
					sortField = "VirSortField";
					sortWay = "ASC";
					new MyAsyncTask(null).execute();
				} else if (position == 1) { // 设备名称排序
					tv_sort.setText(getResources().getString(R.string.name_sort));
					sortField = "TerName";
					sortWay = "ASC";
					new MyAsyncTask(null).execute();
				} else { // 数据更新时间排序
					tv_sort.setText(getResources().getString(R.string.time_sort));
					sortField = "LastComTime";
					sortWay = "DESC";
					new MyAsyncTask(null).execute();
				}
				mPopWindow.dismiss();
				// Clearing the reference makes the next rl_sort tap go through showPopwindow,
				// which builds a new PopupWindow.
				mPopWindow = null;
			}
		});
		tv_dailishang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int popWidth;
				View container = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
				int height = container.getHeight();
				ScreenUtil mScreenUtil = new ScreenUtil(DevicelistActivity.this);
				int screenWidth = mScreenUtil.getScreenWidth();
				// The panel is half the screen width plus 80 pixels, and as tall as the content
				// area. Example: a 1080-pixel-wide screen gives 540 + 80 = 620.
				popWidth = (screenWidth / 2) + 80;
				if (contactDialog == null) {
					// The dialog is created once and reused; it reports the chosen agent back
					// through mHandler.
					contactDialog = new RightLayoutDialog(DevicelistActivity.this, mHandler);
				}
				contactDialog.show(popWidth, height);
			}
		});
		mLv.setOnItemClickListener(new MyOnItemClickListener());
		mAdapter.setOnIsClickListener(new DeviceAdapter.OnIsClickListen() {

			@Override
			public void isClick(boolean isClicked) {
				if (isClicked) {
					mLv.closeDirect();
				}
			}
		});
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click through this listener resets to page 1 first, including the return
				// button and opening the sort popup.
				pageIndex = 1;
				switch (v.getId()) {
				case R.id.tv_return:
					finish();
					overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
					break;
				case R.id.rl_sort:
					if (mPopWindow == null || !mPopWindow.isShowing()) {
						showPopwindow();
					} else {
						mPopWindow.dismiss();
						mPopWindow = null;
					}
					break;
				case R.id.rl_search:
					// 单引号转义，避免破坏查询条件
					String keyword = DevicelistActivity.this.et_search.getText().toString().replace("'", "''");
					condition = "And ( TerName like '%" + keyword + "%' or IMEI like '%" + keyword + "%' )";
					try {
						// UTF-8 is a charset every Java platform must support, so this catch is
						// not reached in practice.
						condition = URLEncoder.encode(condition, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_attention: // 设备关注列表
					condition = " And IsAttent > 0";
					// Only this branch builds a JSONObject. It carries the condition before
					// encoding, the account, and an MD5 of the password; pageIndex, pageSize,
					// sortField and sortWay are copied at this moment.
					JSONObject obj = new JSONObject();
					try {
						obj.put("pageIndex", pageIndex);
						obj.put("pageSize", pageSize);
						obj.put("sortField", sortField);
						obj.put("condition", condition);
						obj.put("sortWay", sortWay);
						obj.put("account", MyApplication.userName);
						obj.put("password", Md5Utils.encode(MyApplication.passWord));
						// 刷新和加载更多走GET，条件需URL编码
						condition = URLEncoder.encode(condition, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only this task receives obj; later refresh and load-more tasks are built
					// with null and rely on the encoded condition field.
					new MyAsyncTask(obj).execute();
					break;
				case R.id.rl_drive:
					// The four run-status filters are written already percent-encoded, so they
					// bypass URLEncoder and differ only in the RunStatus value.
					condition = "%20AND%20RunStatus%20%3D1";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_stop:
					condition = "%20AND%20RunStatus%20%3D2";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_offline:
					condition = "%20AND%20RunStatus%20%3D3";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_unuse:
					condition = "%20AND%20RunStatus%20%3D0";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_alarm:
					System.out.println("baojing");
					try {
						condition = URLEncoder.encode(" AND LEN(ISNULL(AlarmContent,''))>0", "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_online:
					try {
						condition = URLEncoder.encode(" AND RunStatus IN(1,2)", "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new MyAsyncTask(null).execute();
					break;
				default:
					break;
				}
			}
		};

		tv_return.setOnClickListener(listener);
		rl_sort.setOnClickListener(listener);
		rl_search.setOnClickListener(listener);
		rl_attention.setOnClickListener(listener);
		rl_drive.setOnClickListener(listener);
		rl_stop.setOnClickListener(listener);
		rl_offline.setOnClickListener(listener);
		rl_unuse.setOnClickListener(listener);
		rl_alarm.setOnClickListener(listener);
		rl_online.setOnClickListener(listener);
	}

	// 弹出排序POP
	private void showPopwindow() {
		if (mPopWindow == null) {
			// The popup is built 100 dp wide and focusable, so it takes key events such as Back
			// while showing.
			mPopWindow = new PopupWindow(mPopLv, DensityUtil.dip2px(this, 100), LayoutParams.WRAP_CONTENT, true);
		}
		mPopWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopWindow.showAsDropDown(rl_sort);
	}

	/**
	 * item点击事件
	 */
	private class MyOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			Intent intent = new Intent(DevicelistActivity.this, MainActivity.class);
			// Reading mDatas by id relies on DeviceAdapter returning each row's index in mDatas as
			// its item id.
			intent.putExtra("Device", mDatas.get((int) id));
			// 全局变量存储当前设备的TerId以及IMEI号
			MyApplication.terId = mDatas.get((int) id).getTerId();
			MyApplication.imeiNumber = mDatas.get((int) id).getImeiNo();
			// 设置设备名称，去空格
			MyApplication.terName = mDatas.get((int) id).getTerName().trim();
			// 只能存储字符串
			SPUtils.putString(DevicelistActivity.this, "IMEI_NUMBER", MyApplication.imeiNumber);
			SPUtils.putString(DevicelistActivity.this, "TER_ID", MyApplication.terId + "");
			SPUtils.putString(DevicelistActivity.this, "TER_NAME", MyApplication.terName);

			// This update is posted 200 ms later on the main looper while finish() runs at once,
			// so it happens after the screen starts closing. It refreshes the location and
			// device-manager fragments, then writes the new name into every TextView in
			// MyApplication.tvList, adding the current-device prefix only on tv_device_name.
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					MainLocationServerFragment.MainInterface(4);
					MainDeviceManagerFragment.MainInterface();
					for (int i = 0; i < MyApplication.tvList.size(); i++) {
						if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
							MyApplication.tvList.get(i).setText(MyApplication.terName);
						} else {
							MyApplication.tvList.get(i).setText(
									getResources().getString(R.string.current_device_text) + MyApplication.terName);
						}
					}
				}
			}, 200);
			finish();
			overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
		}
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		if (contactDialog != null) {
			// Cancels requests the agent dialog may still have pending before the Activity is torn
			// down.
			contactDialog.mDaiLiShangUtil.cancelAllRequest();
		}
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pageIndex = 1;
			sortField = "VirSortField";
			sortWay = "ASC";
			condition = "";
			// msg.obj must be a String[] holding the agent id first and the new title second.
			// Choosing an agent resets sort and filter to their defaults and loads page 1.
			String[] content = (String[]) msg.obj;
			agentId = content[0];
			tv_title.setText(content[1]);
			new MyAsyncTask(null).execute();
		};
	};

	private class MyAsyncTask extends AsyncTask<String, String, Object> {
		/**
		 * A new task is built for every load, so its DeviceListBiz, HttpUtil and LoadingDialog
		 * belong to that single request.
		 */
		private DeviceListBiz mDeviceBiz = new DeviceListBiz();
		private LoadingDialog mDialog;
		private HttpUtil http;
		private JSONObject mObject;

		public MyAsyncTask(JSONObject obj) {
			http = new HttpUtil(getApplicationContext());
			mObject = obj;
		}

		@Override
		protected void onPreExecute() {
			NetworkUtil.checkNetworkState(DevicelistActivity.this);
			if (!isDestroy) {
				if (mDialog == null) {
					mDialog = new LoadingDialog(DevicelistActivity.this);
				}
				// Load-more relies on the footer indicator instead of a blocking dialog, but
				// onPostExecute still calls dismiss on the dialog.
				if (!isLoadMore) {
					mDialog.show();
				}
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			// Runs off the main thread and reads the Activity's query fields as they are at that
			// moment; mObject is non-null only for the attention filter, and a null return is
			// treated as failure.
			return mDeviceBiz.getDeviceList(http, mObject, pageIndex, pageSize, sortField, sortWay, condition,
					agentId);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!isLoadMore) {
				// A non-load-more request clears the list before checking the result, so a failed
				// first page or refresh leaves the list empty and shows the toast.
				mDatas.clear();
			}
			if (result != null) {
				// A non-null result is cast to a Collection of Device without a check, so
				// getDeviceList must return that type.
				mDatas.addAll((Collection<? extends Device>) result);
			}
			mAdapter.notifyDataSetChanged();
			srl_refresh.setRefreshing(false);
			srl_refresh.setLoading(false);
			mDialog.dismiss();
			// Resetting here ends the load-more cycle, so the next trigger replaces the list
			// unless refreshLvFootState sets the flag again.
			isLoadMore = false;
			if (result == null) {
				MyToast.makeText("网络异常，请检查网络");
			}
		}
	}
}
