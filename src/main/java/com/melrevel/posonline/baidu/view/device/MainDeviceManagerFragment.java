/*
 * Device-management tab: MyTask fetches the terminal's order list from the server and sorts it
 * into three lists (on/off switches, orders and parameters), each shown by its own adapter on a
 * single ListView. Three tab views switch the ListView's adapter and highlight the chosen tab. A
 * load runs when the view is created, on swipe-to-refresh, and whenever the static MainInterface
 * clicks the hidden btnRefresh. The task also keeps MyApplication's home icon list in step with
 * the server's orders and then broadcasts "wkel_addHomeIcon". The static onoffAdapter and
 * btnRefresh let static callers reach the live fragment, and onDestroyView clears them.
 */
package com.melrevel.posonline.baidu.view.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.adapter.OnoffAdapter;
import com.melrevel.posonline.baidu.adapter.OrderAdapter;
import com.melrevel.posonline.baidu.adapter.SettingAdapter;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.entity.DeviceOrder;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备管理Fragment
 *
 */
public class MainDeviceManagerFragment extends Fragment {
	private LinearLayout ll_onoff;
	private LinearLayout ll_order;
	private LinearLayout ll_setting;
	private ListView mLv;

	private SwipeRefreshLayout srl_refresh;

	/**
	 * Static so that refreshListView can notify it without an instance. Each new fragment view
	 * overwrites it.
	 */
	private static OnoffAdapter onoffAdapter;
	private OrderAdapter orderAdapter;
	private SettingAdapter settingAdapter;

	/**
	 * These lists stay the same objects for the fragment's lifetime. onPostExecute only replaces
	 * their contents, so the adapters built on them in initData keep seeing current data.
	 */
	private ArrayList<DeviceOrder> mOnOffList = new ArrayList<DeviceOrder>();
	private ArrayList<DeviceOrder> mOrderList = new ArrayList<DeviceOrder>();
	private ArrayList<DeviceOrder> mParmsList = new ArrayList<DeviceOrder>();

	private View view;

	private HttpUtil http;
	/**
	 * Set in onDestroyView. A task that starts afterwards skips showing its loading dialog.
	 */
	private boolean isDestroy = false;
	/**
	 * Never added to the layout. It exists only so that the static MainInterface has a click
	 * target that starts a reload.
	 */
	private static Button btnRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_device_manager, null);
		// The order matters: initView creates mLv, srl_refresh and btnRefresh, which initData and
		// initListen then use.
		initView();
		initData();
		initListen();
		return view;
	}

	/************ 初始化控件 ************/
	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.head);
		// 19 is KitKat. Here the header's parent must be a LinearLayout for the cast to succeed.
		if (Build.VERSION.SDK_INT < 19) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(getActivity(), 40);
			rl_head.setLayoutParams(lp);
		}
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		// Registers the title in the shared MyApplication.tvList. onDestroyView removes it again
		// so the list holds no views of destroyed layouts.
		MyApplication.tvList.add(tv_title);
		ll_onoff = (LinearLayout) view.findViewById(R.id.ll_onoff);
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		mLv = (ListView) view.findViewById(R.id.lv);
		View v = View.inflate(getActivity(), R.layout.listview_head, null);
		// The header is added before any adapter is set, which older ListView versions require.
		mLv.addHeaderView(v);
		srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srf_refresh);
		srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue,
				R.color.refresh);
		btnRefresh = new Button(getActivity());
	}

	private void initData() {

		onoffAdapter = new OnoffAdapter(getActivity(), mOnOffList);
		orderAdapter = new OrderAdapter(getActivity(), mOrderList);
		settingAdapter = new SettingAdapter(getActivity(), mParmsList);
		// 默认第一个
		mLv.setAdapter(onoffAdapter);
		// First load. Its results fill the lists the adapters were built on.
		new MyTask().execute();
	}

	@Override
	public void onDestroyView() {
		isDestroy = true;
		// Clears the static references only if the button was made with this fragment's activity.
		// A newer fragment on another activity therefore keeps its own references.
		if (btnRefresh != null && btnRefresh.getContext() == getActivity()) {
			btnRefresh = null;
			onoffAdapter = null;
		}
		MyApplication.tvList.remove(view.findViewById(R.id.tv_title));
		super.onDestroyView();
	}

	/**
	 * Static trigger for a reload. performClick runs btnRefresh's listener, which starts a new
	 * MyTask. It does nothing once onDestroyView has cleared btnRefresh.
	 */
	public static void MainInterface() {
		if (btnRefresh != null)
			btnRefresh.performClick();
	}

	private void initListen() {

		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new MyTask().execute();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyTask().execute();
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each case sets the matching adapter and gives shape_switch_on only to the tapped
				// tab, so exactly one tab looks selected.
				switch (v.getId()) {
					case R.id.ll_onoff:
						mLv.setAdapter(onoffAdapter);
						ll_onoff.setBackgroundResource(R.drawable.shape_switch_on);
						ll_order.setBackgroundResource(R.drawable.shape_switch_off);
						ll_setting.setBackgroundResource(R.drawable.shape_switch_off);
						break;
					case R.id.ll_setting:
						mLv.setAdapter(settingAdapter);
						ll_onoff.setBackgroundResource(R.drawable.shape_switch_off);
						ll_order.setBackgroundResource(R.drawable.shape_switch_off);
						ll_setting.setBackgroundResource(R.drawable.shape_switch_on);
						break;
					case R.id.ll_order:
						mLv.setAdapter(orderAdapter);
						ll_onoff.setBackgroundResource(R.drawable.shape_switch_off);
						ll_order.setBackgroundResource(R.drawable.shape_switch_on);
						ll_setting.setBackgroundResource(R.drawable.shape_switch_off);
						break;
				}
			}
		};
		ll_onoff.setOnClickListener(listener);
		ll_order.setOnClickListener(listener);
		ll_setting.setOnClickListener(listener);
	}

	/**
	 * Parses into its own three lists on the background thread. onPostExecute copies them into the
	 * fragment's lists on the main thread.
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		private LoadingDialog mDialog;
		private ArrayList<DeviceOrder> onOffList = new ArrayList<DeviceOrder>();
		private ArrayList<DeviceOrder> ordersList = new ArrayList<DeviceOrder>();
		private ArrayList<DeviceOrder> parmsList = new ArrayList<DeviceOrder>();

		@Override
		protected void onPreExecute() {

			NetworkUtil.checkNetworkState(getActivity());
			if (!isDestroy) {
				// The dialog is created once per task and shown only while the view is still
				// alive.
				if (mDialog == null) {
					mDialog = new LoadingDialog(getActivity());
				}
				mDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String errorResult = null;
			try {
				// The request is relative to the server base held by HttpUtil, and the password is
				// sent through Md5Utils.encode. The HttpUtil is stored in a field so that
				// onDestroy can cancel it.
				String url = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord);
				http = new HttpUtil(MyApplication.context);
				String result = http.executeVolley("get", url, null);
				// The response must be a JSON array. A missing key or a bad body throws, and the
				// catch below then makes the result null.
				JSONArray jarr = new JSONArray(result);
				List<DeviceOrder> orderList = new ArrayList<>();
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);
					DeviceOrder order = new DeviceOrder();
					order.DefaultValue = obj.getString("DefaultValue");
					order.HelpText = obj.getString("HelpText");
					order.Description = obj.getString("Description");
					order.OptionLabels = obj.getString("OptionLabels");
					order.OrderCode = obj.getString("OrderCode");
					order.OrderValue = obj.getString("OrderValue");
					orderList.add(order);
					// The order goes to on/off when ControlType is "radio", OptionValues splits
					// into exactly two parts (for example "0,1") and the code is not "1072".
					// Otherwise it goes to parameters when OrderType is "0" or the code is "1072",
					// and to orders in every other case.
					String controlType = obj.getString("ControlType");
					String orderType = obj.getString("OrderType");

					String optionValues = obj.getString("OptionValues");
					String[] options = optionValues.split(",");
					if (controlType.equals("radio") && options.length == 2 && !order.OrderCode.equals("1072")) {
						onOffList.add(order);
						ArrayList<HomeIcon> homeList = MyApplication.getHomeList();
						// For an on/off order that matches a home icon's order code, a new
						// HomeIcon with type 100 is passed to addHomeList. Only the first match is
						// used, and exceptions, such as an icon with no order, are swallowed.
						for (int j = 0; j < homeList.size(); j++) {
							HomeIcon homeIcon = homeList.get(j);
							try {
								if (order.OrderCode.equals(homeIcon.getOrder().OrderCode)) {
									HomeIcon hi = new HomeIcon();
									hi.setTypeID(100);
									hi.setOrder(order);
									MyApplication.addHomeList(hi, true);
									break;
								}
							} catch (Exception e) {
							}
						}

					} else if (orderType.equals("0") || order.OrderCode.equals("1072")) {
						parmsList.add(order);
					} else {
						ordersList.add(order);
					}
				}

				// 比对是否有主页数据发生变化
				if (orderList.size() > 0) {
					for (int i = 0; i < MyApplication.getHomeList().size(); i++) {
						HomeIcon homeIcon = MyApplication.getHomeList().get(i);
						if (homeIcon.getOrder() != null) {
							boolean isExist = false;
							for (int j = 0; j < orderList.size(); j++) {
								DeviceOrder deviceOrder = orderList.get(j);
								if (deviceOrder.OrderCode.equals(homeIcon.getOrder().OrderCode)) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								MyApplication.getHomeList().remove(i);
								i--;
							}
						}
					}
					Intent intent = new Intent("wkel_addHomeIcon");
					getActivity().sendBroadcast(intent);
				}

				// "ok" means success and null means failure. onPostExecute tells them apart on
				// this value alone.
				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
				errorResult = null;
			}
			return errorResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// The lists are copied even after a failure, so whatever was parsed before the
			// exception is shown.
			mOnOffList.clear();
			mOnOffList.addAll(onOffList);
			mParmsList.clear();
			mParmsList.addAll(parmsList);
			mOrderList.clear();
			mOrderList.addAll(ordersList);
			// Null-checked because onDestroyView may already have cleared the static adapter.
			if (onoffAdapter != null)
				onoffAdapter.notifyDataSetChanged();
			orderAdapter.notifyDataSetChanged();
			settingAdapter.notifyDataSetChanged();
			srl_refresh.setRefreshing(false);
			mDialog.dismiss();
			if (result == null) {
				// The message appears only when doInBackground returned null.
				MyToast.makeText("网络异常，请检查网络");
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests on the HttpUtil from the most recent task. Earlier tasks' HttpUtil
		// objects have been replaced in the field.
		if (http != null)
			http.cancleHttpRequest();
	}

	/**
	 * 刷新listview
	 */
	public static void refreshListView() {
		// Static refresh of the on/off list. It does nothing after onDestroyView clears the
		// adapter.
		if (onoffAdapter != null)
			onoffAdapter.notifyDataSetChanged();
	}

}
