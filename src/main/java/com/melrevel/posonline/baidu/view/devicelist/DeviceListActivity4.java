/*
 * Shows the signed-in user's devices as a paged list that can be sorted, filtered by run status,
 * narrowed to followed devices, or searched by name or IMEI, and picking a row selects that device
 * for the rest of the app. Every query resets shared state first: the list is cleared, pageIndex
 * goes back to 1, and condition and sortField are set. A GET query also rebuilds urlStr.
 * MyAsyncTask then runs the request, appends the parsed Device rows to the list behind the adapter
 * and stores TotalPages. After each page it starts a second task that refreshes the device count
 * shown on infoBtn. onLoadMore moves to the next page by reusing the stored condition and
 * sortField in buildNextPageUrl.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.NetworkUtil;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.util.TimeUtil;
import com.melrevel.posonline.baidu.view.MainActivity;
import com.melrevel.posonline.baidu.view.device.MainDeviceManagerFragment;
import com.melrevel.posonline.baidu.view.location.MainLocationServerFragment;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：汽车列表
 */
@SuppressLint("NewApi")
public class DeviceListActivity4 extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener, View.OnClickListener, View.OnFocusChangeListener {
	private SharedPreferences loginInfoConfig;
	private SharedPreferences eleSwitchConfig;
	private String userName = "";
	private String passWord = "";
	/**
	 * 1-based page last requested. It is reset to 1 by every new query, raised by
	 * buildNextPageUrl, and lowered again when a later page fails to load.
	 */
	private int pageIndex = 1;
	/**
	 * The one list instance behind the adapter. New queries clear it, each loaded page appends to
	 * it, and onItemClick indexes into it.
	 */
	private ArrayList<Device> list;
	private ItemAdapter1 adapter;
	private XListView mListView;
	/**
	 * Also decides the sort direction. "LastComTime" sorts DESC and every other field sorts ASC,
	 * in urlChange, in buildNextPageUrl and in both JSON bodies.
	 */
	private String sortField = "VirSortField";
	/**
	 * Active filter fragment. After each query sets it, it is held URL-encoded so that
	 * buildNextPageUrl can splice it straight into the GET query string.
	 */
	private String condition = "";
	private TimeUtil timeUtil;
	private Button default_sort_btn;
	private Button time_sort_btn;
	private Button name_sort_btn;
	private Button infoBtn;
	private LinearLayout moving_btn;
	private LinearLayout stopping_btn;
	private LinearLayout nous_btn;
	private LinearLayout offline_btn;
	private ImageButton overdue_btn;
	private ImageButton favoriteBtn;
	private HttpUtil httpUtil;
	private boolean isWoDeGuanZhu = false;
	private ProgressBar loadListBar;
	private TextView middleText;
	private TextView alarm_text;
	private ImageButton searchBtn;
	private EditText searchInput;
	private InputMethodManager inputMethodManager;

	private BroadcastReceiver mBroadcastReceiver;
	private boolean tracking;
	private long mExitTime;

	/**
	 * Page count from the latest list response. onLoadMore compares pageIndex against it, and it
	 * stays 0 until a response has been parsed.
	 */
	private int TotalPages;

	/**
	 * Relative GET path with its query string, built by urlChange or buildNextPageUrl. MyAsyncTask
	 * type 2 removes "/api/" from it before sending.
	 */
	private String urlStr;// 服务器地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView binds the adapter that initData
		// creates. performClick then sends the first default-sorted request through onClick and
		// changeColor.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list1);
		initData();
		initView();
	
		default_sort_btn.performClick();
	}
	private void initData() {
		// Credentials are copied from MyApplication once, so later queries use the values present
		// when the screen opened.
		timeUtil = new TimeUtil();
		httpUtil = new HttpUtil(getApplicationContext());
		userName =  MyApplication.userName;
		passWord =  MyApplication.passWord;
		// The list is created only when it is still null. The adapter wraps that same instance, so
		// changes to the list appear after notifyDataSetChanged.
		if (list == null) {
			list = new ArrayList<Device>();
		}
		adapter = new ItemAdapter1(this, list);
		loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
	}

    ListView listViews = null;
    Dialog myDialog = null;
    
    /** 在线数量 */
    int onlineCount=0;
	@SuppressLint("NewApi")
	private void initView() {
		View v = findViewById(R.id.vvv);
		// The view with id vvv is hidden on API levels below 19.
		if(Build.VERSION.SDK_INT<19){
			v.setVisibility(View.GONE);
		}
		// Count passed in by the caller, defaulting to 0 when the extra is absent.
		onlineCount = getIntent().getIntExtra("onlineCount", 0);
		
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen with the reverse slide animation, the same one used after a
				// device is picked.
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
			}
		});
		eleSwitchConfig = getSharedPreferences("eleSwitchConfig", MODE_PRIVATE);
		/** 菜单头 */
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.list_head);
		middleText = (TextView) headLayout.findViewById(R.id.middle_txt);
		middleText.setText(R.string.car_list);
		ImageButton rightBtn = (ImageButton) headLayout.findViewById(R.id.right_btn);
		rightBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.user_list_btn));
		rightBtn.setOnClickListener(this);
		// The right and left header buttons get this activity as their listener but are hidden
		// here.
		rightBtn.setVisibility(View.GONE);
		ImageButton leftBtn = (ImageButton) headLayout.findViewById(R.id.left_btn);
		leftBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.setting_btn));
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.GONE);

		searchBtn = (ImageButton) headLayout.findViewById(R.id.search_btn);
		searchBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.search_btn));
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setOnFocusChangeListener(this);
		/** 设备列表 */
		if (mListView == null) {
			mListView = (XListView) findViewById(R.id.device_list);
			mListView.setPullLoadEnable(true);
			mListView.setOnItemClickListener(this);
			mListView.setXListViewListener(this);
			// Alpha is on a 0–255 scale, so 40 leaves the list background mostly transparent.
			mListView.getBackground().setAlpha(40);
		}
		searchInput.setOnKeyListener(onKeyListener);
		
		mListView.setAdapter(adapter);
		default_sort_btn = (Button) findViewById(R.id.default_sort_btn);
		default_sort_btn.setOnClickListener(this);
		// The default sort starts highlighted; changeColor recolours all three sort buttons on
		// every sort click.
		default_sort_btn.setTextColor(getResources().getColor(
				R.color.text_color1));
		time_sort_btn = (Button) findViewById(R.id.time_sort_btn);
		time_sort_btn.setOnClickListener(this);
		name_sort_btn = (Button) findViewById(R.id.name_sort_btn);
		name_sort_btn.setOnClickListener(this);

		loadListBar = (ProgressBar) findViewById(R.id.load_listdata_bar);
		/** 设备统计 */
		infoBtn = (Button) findViewById(R.id.info_btn);
		infoBtn.getBackground().setAlpha(120);
		/** 超期 */
		overdue_btn = (ImageButton) findViewById(R.id.overdue_btn);
		overdue_btn.setOnClickListener(this);
		/** 运动 */
		moving_btn = (LinearLayout) findViewById(R.id.moving_btn);
		moving_btn.setOnClickListener(this);
		/** 静止 */
		stopping_btn = (LinearLayout) findViewById(R.id.stopping_btn);
		stopping_btn.setOnClickListener(this);
		/** 无数据 */
		nous_btn = (LinearLayout) findViewById(R.id.nous_btn);
		nous_btn.setOnClickListener(this);
		/** 离线 */
		offline_btn = (LinearLayout) findViewById(R.id.offline_btn);
		offline_btn.setOnClickListener(this);
		/** 关注车辆 */
		favoriteBtn = (ImageButton) findViewById(R.id.favorite_btn);
		favoriteBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_sort_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				changeColor(default_sort_btn);
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.time_sort_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				changeColor(time_sort_btn);
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.name_sort_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				changeColor(name_sort_btn);
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.favorite_btn:
			// The favourites branch repeats urlChange's reset by hand: it shows the progress bar,
			// hides the list, clears it and sets page 1. It then posts a JSON body (type 3)
			// instead of building a GET URL.
			if (NetworkUtil.checkNetworkState(this)) {
				loadListBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
				list.clear();
				pageIndex = 1;
				JSONObject obj = new JSONObject();
				condition = " And IsAttent > 0";
				try {
					obj.put("pageIndex", pageIndex);
					obj.put("pageSize", setDefaultListLine);
					obj.put("sortField", sortField);
					obj.put("condition", condition);
					// For example, with sortField "TerName" the body carries sortWay "ASC", and
					// with "LastComTime" it carries "DESC".
					obj.put("sortWay", sortField.equals("LastComTime") ? "DESC" : "ASC");
					obj.put("account", userName);
					obj.put("password", Md5Utils.encode(passWord));
					// 下一页走GET（buildNextPageUrl），条件需URL编码，和其他筛选一样
					condition = URLEncoder.encode(condition, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				new MyAsyncTask(3, obj).execute();
				isWoDeGuanZhu = true;
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.overdue_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				// These filter fragments are already percent-encoded because urlChange inserts
				// them into the URL unchanged. The stored condition stays encoded for any later
				// next-page requests.
				urlChange("+AND+UseStatus%3d7");
				new MyAsyncTask(2).execute();
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.moving_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				urlChange("%20AND%20RunStatus%20%3D1");
				new MyAsyncTask(2).execute();
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.stopping_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				urlChange("%20AND%20RunStatus%20%3D2");
				new MyAsyncTask(2).execute();
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.nous_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				urlChange("%20AND%20RunStatus%20%3D0");
				new MyAsyncTask(2).execute();
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.offline_btn:
			if (NetworkUtil.checkNetworkState(this)) {
				urlChange("%20AND%20RunStatus%20%3D3");
				new MyAsyncTask(2).execute();
			} else {
				showNoNetworkToast();
			}
			break;
		case R.id.right_btn:
		// The right and left header buttons share one handler.
		case R.id.left_btn:
			/** 滑动图层 */
			solidLayout();
			break;
		case R.id.search_btn:
			// Swaps the title and search button for the text field, focuses it and toggles the
			// soft keyboard.
			middleText.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
			searchInput.setVisibility(View.VISIBLE);
			searchInput.setFocusable(true);
			searchInput.setFocusableInTouchMode(true);
			searchInput.requestFocus();
			// inputMethodManager is assigned only in this branch. onKeyListener calls it without a
			// null check, so it relies on this button having been pressed first.
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}

	/**
	 * 更改车辆排序方式
	 * 
	 * @param btn
	 */
	private void changeColor(Button btn) {
		// Compares each sort button by identity with the clicked one. The match is highlighted,
		// and its index picks sortField: 0 gives VirSortField, 1 LastComTime, 2 TerName. The
		// others are dimmed.
		Button[] sortButtons = { default_sort_btn, time_sort_btn,
				name_sort_btn };
		for (int i = 0; i < sortButtons.length; i++) {
			if (sortButtons[i] == btn) {
				sortButtons[i].setTextColor(getResources().getColor(
						R.color.text_color1));
				switch (i) {
				case 0:
					sortField = "VirSortField";
					// Passing an empty condition drops any status, favourites or search filter, so
					// changing the sort always reloads the full list from page 1.
					urlChange("");
					new MyAsyncTask(2).execute();
					break;
				case 1:
					sortField = "LastComTime";
					urlChange("");
					new MyAsyncTask(2).execute();
					break;
				case 2:
					sortField = "TerName";
					urlChange("");
					new MyAsyncTask(2).execute();
					break;
				default:
					break;
				}
			} else {
				sortButtons[i].setTextColor(getResources().getColor(
						R.color.text_color2));
			}
		}
	}

	/** 滑动图层 */
	public void solidLayout() {
		// Looks up the window's content view and reads its width and height. It changes nothing
		// and returns nothing.
		View view = getWindow().findViewById(android.R.id.content);
		view.getWidth();
		view.getHeight();
	}

	/**
	 * Acts only on the Enter key's ACTION_DOWN and returns true then, so the key is consumed.
	 * Every other key event is passed on.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				mListView.setListVisibility(View.GONE);
				if (null != mListView) {
					mListView.setListVisibility(View.GONE);
					loadListBar.setVisibility(View.VISIBLE);
					if (NetworkUtil.checkNetworkState(DeviceListActivity4.this)) {
						// Matches the typed text anywhere in TerName or IMEI. Each single quote is
						// doubled inside the quoted pattern, so typing ab'c gives '%ab''c%'.
						condition = " And ( TerName like '%" + searchInput.getText().toString().replace("'", "''") + "%' or IMEI like '%"
								+ searchInput.getText().toString().replace("'", "''") + "%' )";
						// Same reset and POST path as the favourites button. The raw condition
						// goes into the JSON body, and the encoded copy is kept for next-page
						// GETs.
						list.clear();
						pageIndex = 1;
						JSONObject obj = new JSONObject();
						try {
							obj.put("pageIndex", pageIndex);
							obj.put("pageSize", setDefaultListLine);
							obj.put("sortField", sortField);
							obj.put("condition", condition);
							obj.put("sortWay", sortField.equals("LastComTime") ? "DESC" : "ASC");
							obj.put("account", userName);
							obj.put("password", Md5Utils.encode(passWord));
							// 下一页走GET（buildNextPageUrl），条件需URL编码
							condition = URLEncoder.encode(condition, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}

						new MyAsyncTask(3, obj).execute();
						loadListBar.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.INVISIBLE);
					} else {
						showNoNetworkToast();
						// Without a network the progress bar is hidden again, but the list stays
						// hidden by the earlier setListVisibility call.
						loadListBar.setVisibility(View.GONE);
					}
					handled = true;
				}
			}
			return handled;
		}

	};
	
	private void showNoNetworkToast() {
		Toast.makeText(DeviceListActivity4.this, "no network", Toast.LENGTH_LONG)
				.show();
	}
	/**
	 * 搜索框失去焦点：收起搜索框，显示标题和搜索按钮
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs only when focus is lost. It restores the title and search button and hides the
		// keyboard.
		if (!hasFocus) {
			searchInput.setVisibility(View.GONE);
			middleText.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			// Null until the search button has been pressed once.
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 是否显示搜索框
	 */
	public void doClick(View view) {
		// Makes the search field unfocusable, which can trigger onFocusChange's collapse, and
		// shows the search button again.
		searchInput.setFocusable(false);
		searchBtn.setVisibility(View.VISIBLE);
	}
	

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		Log.e("onRefresh", "onRefresh");
		// Pull-down only ends the refresh indicator; no data is fetched again.
		mListView.stopRefresh();
	}

	@Override
	public void onLoad() {
		Log.e("onLoad", "onLoad");
	}

	/** 滚动加载更多 */
	@Override
	public void onLoadMore() {
		Log.e("onLoadmore", "onLoadmore");
		// For example, with pageIndex 2 and TotalPages 3 this fetches page 3. With pageIndex 3 it
		// stops loading and shows the last-page toast, which is also what happens while TotalPages
		// is still 0.
		if (NetworkUtil.checkNetworkState(this)) {
			if (pageIndex < TotalPages) {
				buildNextPageUrl();
				new MyAsyncTask(2).execute();
			} else {
				mListView.stopLoadMore();
				initToast(getResources().getString(R.string.last_pageaa));
			}
		} else {
			showNoNetworkToast();
		}
	}

	private void initToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 列表条目点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's id, cast to int, is used as the index into list, not the position argument.
		Log.e("size", list.size()+"");

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("Device", list.get((int) id));
		/** 车辆ID */
		MyApplication.terId = list.get((int) id).getTerId();
		MyApplication.imeiNumber=list.get((int) id).getImeiNo();
		MyApplication.terName = list.get((int) id).getTerName().trim();
		SPUtils.putString(this,"IMEI_NUMBER",MyApplication.imeiNumber);
		SPUtils.putString(this,"TER_ID", MyApplication.terId+"");
		SPUtils.putString(this,"TER_NAME",MyApplication.terName);

        // Posted on the main looper with a 200 ms delay, so it runs after finish() below. It
        // refreshes the two fragments and every registered text view from the stored name.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MainLocationServerFragment.MainInterface(4);// 刷新服务状态
                MainDeviceManagerFragment.MainInterface();// 刷新设备状态
                for (int i = 0; i < MyApplication.tvList.size(); i++) {
                    // The device-name view gets a label prefix before the name; every other
                    // registered view shows just the name.
                    if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
                        MyApplication.tvList.get(i).setText(MyApplication.terName);
                    } else {
                        MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text) + MyApplication.terName);
                    }
                }
            }
        }, 200);

		finish();
        overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);

	}

	/** 构建下一页的请求地址 */
	private void buildNextPageUrl() {
		// pageIndex is raised before the URL is built. For example, after page 1 this requests
		// pageIndex=2 with the same encoded condition and sort.
		pageIndex++;
		Log.e("userName", "--" + userName);
		String sort = "ASC";
		if (sortField.equals("LastComTime")) {
			sort = "DESC";
		}
		urlStr = "/api/ter/GetPagingByUser?pageIndex=" + pageIndex + "&pageSize="
				+ setDefaultListLine + "&sortField=" + sortField + "&condition="
				+ condition + "&sortWay="+sort+"&account=" + userName + "&password="
				+ Md5Utils.encode(passWord);
	}

	/**
	 * 设置默认的列表显示条数
	 */
	static int setDefaultListLine = 10;

	public static void changePageSize(int num) {
		setDefaultListLine = num;
	}

	/** 更换Url */
	private void urlChange(String newCondition) {
		// newCondition must already be URL-encoded, because it is concatenated into the query
		// string unchanged. An empty string means no filter.
		list.clear();
		loadListBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		pageIndex = 1;
		this.condition = newCondition;
		String sort = "ASC";
		if (sortField.equals("LastComTime")) {
			sort = "DESC";
		}
		urlStr = "/api/ter/GetPagingByUser?pageIndex=" + pageIndex + "&pageSize="
				+ setDefaultListLine + "&sortField=" + sortField + "&condition="
				+ condition + "&sortWay="+sort+"&account=" + userName + "&password="
				+ Md5Utils.encode(passWord);
	}
	
	/** 销毁网络请求 */
	@Override
	protected void onDestroy() {
		// Cancels outstanding HttpUtil requests before the activity is torn down.
		httpUtil.cancleHttpRequest();
		super.onDestroy();
	}

	/** Handler 更新列表数据 */
	Handler myHander3 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			Log.i("tag", msg.what + "-----");
			switch (msg.what) {
			case 1:
				try {
					loadListBar.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					Log.e("参数", "" + jsonObject);
					// Items is read as a string and re-parsed. If the key is missing the parse
					// throws, the catch logs it, and the list is left unchanged.
					JSONArray array = new JSONArray(jsonObject.optString("Items"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Device device = new Device();
						device.setAlarmContent(obj.getString("AlarmContent"));// 告警内容
						// getString throws when a key is absent. That ends the loop, keeping only
						// the rows added so far, and skips the adapter notification.
						if (obj.getString("AlarmTime") != null&& obj.getString("AlarmTime").length() > 0) {
							device.setAlarmDt(timeUtil.convertTimeToLong(obj.getString("AlarmTime")));// 告警时间
						}
						
						if (obj.getString("LastComTime") != null&& obj.getString("LastComTime").length() > 0) {
							device.setLastCmdDt(timeUtil.convertTimeToLong(obj.getString("LastComTime")));// 最后通信时间
						}
						if ((obj.optString("IsAttent") != null) && (obj.optString("IsAttent").length() > 0)) {
							int follow = -1;
							// A value that is a suffix of "false" sets follow 0 and a suffix of
							// "true" sets 1. Anything else leaves the device's follow value unset.
							if ("false".endsWith(obj.optString("IsAttent"))) {
								follow = 0;
							}else if ("true".endsWith(obj.optString("IsAttent"))) {
								follow = 1;
							}
							if (follow != -1) {
								device.setFollow(follow);
							}
						}
						device.setImeiNo(obj.getString("IMEI"));// 设备IMEI
						if (obj.getString("BLatitude") != null&& obj.getString("BLatitude").length() > 0) {
							device.setLat(Double.parseDouble(obj.getString("BLatitude")));// 纬度
						}
						if (obj.getString("LocateType") != null&& obj.getString("LocateType").length() > 0) {
							String str = "";
							// Known LocateType codes map to display labels, and an unlisted code
							// stores an empty string.
							if ("1".endsWith(obj.getString("LocateType")))
								str = "GPS";
							else if ("2".endsWith(obj.getString("LocateType")))
								str = getS(R.string.base_station);
							else if ("0".endsWith(obj.getString("LocateType")))
								str = "未知";
							else if ("4".endsWith(obj.getString("LocateType")))
								str = getS(R.string.beidou_station);
							else if ("5".endsWith(obj.getString("LocateType")))
								str = getS(R.string.gps_beidou_station);
								else if ("8".endsWith(obj.getString("LocateType")))
								str = "格洛纳斯 ";
							device.setLocateType(str);
						}
						if (obj.getString("BLongitude") != null&& obj.getString("BLongitude").length() > 0) {
							device.setLon(Double.parseDouble(obj.getString("BLongitude")));// 经度
						}
						if (obj.getString("PowerRate") != null&& obj.getString("PowerRate").length() > 0) {
							device.setPowerRate(Integer.parseInt(obj.getString("PowerRate")));
						}
						if (obj.getString("MLongitude") != null&& obj.getString("MLongitude").length() > 0) {
							device.setgLon(Double.parseDouble(obj.getString("MLongitude")));// 谷歌经度
						}
						if (obj.getString("MLatitude") != null&& obj.getString("MLatitude").length() > 0) {
							device.setgLat(Double.parseDouble(obj.getString("MLatitude")));// 纬度
						}
						device.setGpsRate(obj.getString("GpsRate"));// Gps信号
						device.setGsmRate(obj.getString("GsmRate"));// 基站信号
						device.setDipperRate(obj.getString("DipperRate"));// 北斗信号
						Log.i("tag", "tag=" + obj.getString("GpsRate"));
						if (obj.getString("Speed") != null && obj.getString("Speed").length() > 0) {
							device.setRate(Float.parseFloat(obj.getString("Speed")));// 速度
						}
						device.setStopDt(obj.getString("StopTime"));// 停止时间
						if (obj.getString("TerId") != null&& obj.getString("TerId").length() > 0) {
							device.setTerId(Integer.parseInt(obj.getString("TerId")));// 设备ID
						}
						device.setTerName(obj.getString("TerName"));// 设备名称
						if (obj.getString("TerId") != null&& obj.getString("TerId").length() > 0) {
							device.setTerTypeID(Integer.parseInt(obj.getString("TerId")));// 设备类型
						}
						device.setTerTypeName(obj.getString("TerTypeCode"));//设备代号
						if (obj.getString("RunStatus") != null&& obj.getString("RunStatus").length() > 0) {
							int status = -1;
							Log.e("RunStatus", ""	+ obj.getString("RunStatus"));
							// Server RunStatus codes map to local status values: "1"→0, "2"→1,
							// "3"→3, "0"→4. Any other non-empty value stores -1.
							if ("1".equals(obj.getString("RunStatus"))) {
								status = 0;
							} else if ("2".equals(obj.getString("RunStatus"))) {
								status = 1;
							} else if ("3".equals(obj.getString("RunStatus"))) {
								status = 3;
							} else if ("0".equals(obj.getString("RunStatus"))) {
								status = 4;
							}
							device.setTerUseStatuse(status);// 设备状态类型
						}
						list.add(device);
					}
					Log.e("list", "" + list.size());
					adapter.notifyDataSetChanged();
					mListView.stopLoadMore();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 异步任务 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		String result = "";
		int type;
		private JSONObject json;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		public MyAsyncTask(int type, JSONObject json) {
			this.type = type;
			this.json = json;
		}

		@Override
		protected String doInBackground(String... params) {
			if (type == 1) {
				result = httpUtil.executeVolley("get", "userinfo/getmytercount?account="+MyApplication.userName+"&key=YOUR_API_KEY", null);
			} else if (type == 2) {
				// Writes back into the shared field, so urlStr keeps no "/api/" prefix after the
				// first send. It now has the same path form as the other two calls.
				urlStr = urlStr.replace("/api/", "");
				result = httpUtil.executeVolley("get",urlStr, null);
			} else if (type == 3) {
				result = httpUtil.executeVolley("post","ter/PostMyTer", json);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (type == 1) {
				try {
					// Shows the total and online device counts on infoBtn, split by a string
					// resource. The background alpha is set back to 120 each time.
					JSONObject jsonObject = new JSONObject(result);
					int TerAllCount = jsonObject.optInt("TerAllCount");
					int TerOnlineCount = jsonObject.optInt("TerOnlineCount");
					infoBtn.setText("   "+TerAllCount+getResources().getString(R.string.tiao_jilu)+TerOnlineCount);//设备数统计
					infoBtn.getBackground().setAlpha(120);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type == 2 || type == 3) {
				try {
					loadListBar.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					JSONObject jsonObject =new JSONObject(result);
					Log.e("参数", "" + jsonObject);
					JSONArray array = new JSONArray(jsonObject.optString("Items"));
					// TotalPages is refreshed on every page, so a changed server total takes
					// effect on the next onLoadMore.
					TotalPages = jsonObject.optInt("TotalPages");
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Device device = new Device();
						device.setAlarmContent(obj.getString("AlarmContent"));//告警信息
						if (obj.getString("AlarmTime") != null&& obj.getString("AlarmTime").length() > 0) {
							device.setAlarmDt(timeUtil.convertTimeToLong(obj.getString("AlarmTime")));//告警时间
						}
						if (obj.getString("LastComTime") != null&& obj.getString("LastComTime").length() > 0) {
							device.setLastCmdDt(timeUtil.convertTimeToLong(obj.getString("LastComTime")));// 最后通信时间
						}
						if ((obj.optString("IsAttent") != null) && (obj.optString("IsAttent").length() > 0)) {
							int follow = -1;
							if ("false".endsWith(obj.optString("IsAttent"))) {
								follow = 0;
							}else if ("true".endsWith(obj.optString("IsAttent"))) {
								follow = 1;
							}
							if (follow != -1) {
								device.setFollow(follow);
							}
						}
						device.setImeiNo(obj.getString("IMEI"));// 设备IMEI
						if (obj.getString("BLatitude") != null&& obj.getString("BLatitude").length() > 0) {
							device.setLat(Double.parseDouble(obj.getString("BLatitude")));// 纬度
						}
						if (obj.getString("LocateType") != null&& obj.getString("LocateType").length() > 0) {
							String str = "";
							if ("1".endsWith(obj.getString("LocateType")))
								str = "GPS";
							else if ("2".endsWith(obj.getString("LocateType")))
								str = getS(R.string.base_station);
							else if ("0".endsWith(obj.getString("LocateType")))
								str = "未知";
							else if ("4".endsWith(obj.getString("LocateType")))
								str = getS(R.string.beidou_station);
							else if ("5".endsWith(obj.getString("LocateType")))
								str = getS(R.string.gps_beidou_station);
							else if ("8".endsWith(obj.getString("LocateType")))
								str = "格洛纳斯 ";
								device.setLocateType(str);
						}
						if (obj.getString("BLongitude") != null&& obj.getString("BLongitude").length() > 0) {
							device.setLon(Double.parseDouble(obj.getString("BLongitude")));// 经度
						}
						if (obj.getString("PowerRate") != null&& obj.getString("PowerRate").length() > 0) {
							device.setPowerRate(Integer.parseInt(obj.getString("PowerRate")));
						}
						if (obj.getString("MLongitude") != null&& obj.getString("MLongitude").length() > 0) {
							device.setgLon(Double.parseDouble(obj.getString("MLongitude")));// 谷歌经度
						}
						if (obj.getString("MLatitude") != null&& obj.getString("MLatitude").length() > 0) {
							device.setgLat(Double.parseDouble(obj.getString("MLatitude")));// 纬度
						}
						device.setGpsRate(obj.getString("GpsRate"));//Gps信号
						device.setGsmRate(obj.getString("GsmRate"));//基站信号
						device.setDipperRate(obj.getString("DipperRate"));//北斗信号
						Log.i("tag", "tag="+obj.getString("GpsRate"));
						if (obj.getString("Speed") != null
								&& obj.getString("Speed").length() > 0) {
							device.setRate(Float.parseFloat(obj
									.getString("Speed")));// 速度
						}
						device.setStopDt(obj.getString("StopTime"));// 停止时间
						if (obj.getString("TerId") != null
								&& obj.getString("TerId").length() > 0) {
							device.setTerId(Integer.parseInt(obj
									.getString("TerId")));// 设备ID
						}
						device.setTerName(obj.getString("TerName"));// 设备名称
						if (obj.getString("TerId") != null
								&& obj.getString("TerId").length() > 0) {
							device.setTerTypeID(Integer.parseInt(obj
									.getString("TerId")));// 设备类型
						}
						device.setTerTypeName(obj.getString("TerTypeCode"));//设备代号
						if (obj.getString("RunStatus")!=null&&obj.getString("RunStatus").length()>0) {
							int status = -1;
							// Same RunStatus mapping as in the handler above.
							if("1".equals(obj.getString("RunStatus"))){
								status = 0;
							}else if("2".equals(obj.getString("RunStatus"))){
								status = 1;
							}else if("3".equals(obj.getString("RunStatus"))){
								status = 3;
							}else if("0".equals(obj.getString("RunStatus"))){
								status = 4;
							}
							device.setTerUseStatuse(status);// 设备状态类型	
						}
						list.add(device);
					}
					Log.e("list", "" + list.size());
					adapter.notifyDataSetChanged();
					mListView.stopLoadMore();
					// A successful list load always triggers a count request, so the statistics
					// button is updated after each page.
					new MyAsyncTask(1).execute();
				} catch (Exception e) {
					e.printStackTrace();
					// Only a null result rolls back the page. For example, if page 3 fails,
					// pageIndex returns to 2 and the next onLoadMore requests page 3 again. A
					// failed first page stays at 1.
					if (result == null && pageIndex > 1) {
						pageIndex--;// 这一页没取到，下次重新加载
					}
					// Stops the load-more footer so it does not stay spinning after an error.
					adapter.notifyDataSetChanged();
					mListView.stopLoadMore();
					initToast("网络异常，请检查网络");
				}

			}
		}
	} 
}
