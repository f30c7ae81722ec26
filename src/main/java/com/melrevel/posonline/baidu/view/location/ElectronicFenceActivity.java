/*
 * Lists the geofences bound to the current terminal and lets the user add one or open a circular
 * one for editing. onCreate wires the views, then starts MyAsyncTask, which fetches and parses the
 * fence array off the main thread. onPostExecute appends the rows to the shared list, creates the
 * adapter on the first success and hides the spinner. onRestart empties the list and runs the same
 * load again. A tap stores the fence center in the "BaiduLatLng" preferences and passes the whole
 * record as a JSON string extra to ModifyFenceActivity.
 */
package com.melrevel.posonline.baidu.view.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.adapter.ElectroAdapter;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicFenceActivity extends BaseActivity implements  AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	private HttpUtil httpUtil;
	/**
	 * Backing data for the adapter: ElectroAdapter receives this same instance, so it is changed
	 * in place on the main thread and never replaced.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ListView mListView;
	private ElectroAdapter adapter;
	private ProgressBar loadListBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronicfence1);
		httpUtil = new HttpUtil(getApplicationContext());
		init();
	}

	/**
	 * initView must run before initData, because onPostExecute uses mListView and loadListBar.
	 */
	private void init() {
		initView();
		initData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clear before reloading, because the task appends to this same list; without it, every
		// return to the screen would duplicate each fence. The bound ListView is told at once.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadListBar.setVisibility(View.VISIBLE);
		initData();
	}
	
	private void initData() {
		new MyAsyncTask(0).execute();
	}

	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.playback_head);
		// Below API 19 the header is forced to 40dp, converted to pixels; the cast assumes the
		// header's parent is a LinearLayout.
		if (Build.VERSION.SDK_INT < 19) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head
					.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 40);
			rl_head.setLayoutParams(lp);
		}
		mListView = (ListView) findViewById(R.id.sv_safety);
		mListView.setOnItemClickListener(this);
		loadListBar = (ProgressBar) findViewById(R.id.tv_ele);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {	
		
	}
	
	/**
	 * The return button closes the screen, and the right button opens AddFencedActivity; coming
	 * back from it goes through onRestart, so a newly added fence appears.
	 */
	public void doClick(View v) {
		Log.e("onClick", "onClick");
		switch (v.getId()) {
		case R.id.tv_return:
			finish();
			overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			break;
		case R.id.right_btn:
			Intent intent = new Intent(this, AddFencedActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.sliding_in,R.anim.sliding_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("onItemClick", "onItemClick");
		SharedPreferences latLng = getSharedPreferences("BaiduLatLng",Context.MODE_PRIVATE);
		SharedPreferences.Editor latLngEdit = latLng.edit();
		TextView text = (TextView)view.findViewById(R.id.tv3_item);
		String txt = text.getText().toString();
		// Editing is gated on the row's displayed type text matching the circular label; any other
		// type gets a toast and nothing else happens.
		if(!txt.equals(getS(R.string.circular))){
			MyToast.makeText(getS(R.string.app_supports_circular));
			return ;
		}else{
			// position indexes list directly, so this relies on the adapter showing list in the
			// same order with no extra rows.
			Map<String, Object> map = list.get(position);
			Intent intent = new Intent(this, ModifyFenceActivity.class);
			String   bt = (String) map.get("BRegion");
			// For "116.40,39.91;500" the split gives two parts, and the first splits into lon
			// "116.40" and lat "39.91". Any other shape leaves the stored preferences unchanged,
			// so earlier values remain.
			String[] bts = bt.split(";");
			// Region given as "lon,lat;radius": store the center point
			if(bts.length == 2 ){
				String[] bt_s = bts[0].split(",");
				latLngEdit.putString("lat", bt_s[1]);
				latLngEdit.putString("lon", bt_s[0]);
				latLngEdit.commit();
			}

			JSONObject obj = new JSONObject();
			try {
				// Each value is prefixed with "" so it is stored as a string: FenceId 7 becomes
				// "7", and an absent key becomes "null". A JSONException is only logged, and the
				// intent is still sent with whatever was put.
				obj.put("FenceId",  "" + map.get("FenceId"));
				obj.put("Name",     "" + map.get("Name"));
				obj.put("FenceType","" + map.get("FenceType"));
				obj.put("BRegion",  "" + map.get("BRegion"));
				obj.put("CoordType","" + map.get("CoordType"));
				obj.put("CreateTime","" + map.get("CreateTime"));
				obj.put("CreateUser","" + map.get("CreateUser"));
				obj.put("UpdateTime","" + map.get("UpdateTime"));
				obj.put("UpdateUser","" + map.get("UpdateUser"));
				obj.put("Remark",   "" + map.get("Remark"));
				obj.put("TerCount", "" + map.get("TerCount"));
				obj.put("AlarmType","" + map.get("AlarmType"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("data", obj.toString());
			startActivity(intent);
			overridePendingTransition(R.anim.sliding_in,R.anim.sliding_out);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the outstanding requests of httpUtil before the activity is torn down.
		httpUtil.cancleHttpRequest();
		super.onDestroy();
	}

	public class MyAsyncTask extends AsyncTask<String, String, String>{
		
		/**
		 * Only type 0 does any work; any other value yields a null result, and onPostExecute then
		 * does nothing at all.
		 */
		public int type;
		// The rows read on the worker thread; they join list on the main thread.
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		
		public MyAsyncTask(int type) {
			super();
			this.type = type;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String string = null;
			// Runs on a worker thread and collects into rows; list, which the adapter shares, only
			// takes them in onPostExecute, before notifyDataSetChanged.
			if(type == 0) {
				// The terminal id is read when the task runs, so a reload after onRestart uses the
				// current value.
				int terId = MyApplication.terId;
				try {
					String getElectronicFence = httpUtil.executeVolley("get", "TerFence/GetListByTerId?terid=" + terId + "&key=YOUR_API_KEY", null);	
					JSONArray ary = new JSONArray(getElectronicFence);
					int length = ary.length();
					for (int i = 0; i < length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("AlarmType",ary.optJSONObject(i).optString("AlarmType"));
						// The opt methods give "" or 0 for missing keys, but an entry without a
						// "Fence" object throws on the chained call, and the catch turns that into
						// a failed load for the whole list.
						map.put("FenceId",   ary.optJSONObject(i).optInt("FenceId"));
						map.put("Name",      ary.optJSONObject(i).optJSONObject("Fence").optString("Name"));
						map.put("FenceType", ary.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
						map.put("BRegion",   ary.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
						map.put("CoordType", ary.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
						map.put("CreateTime",ary.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
						map.put("CreateUser",ary.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
						map.put("UpdateTime",ary.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
						map.put("UpdateUser",ary.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
						map.put("Remark",    ary.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
						map.put("TerCount",  ary.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
						rows.add(map);
					}				
				} catch (Exception e) {
					e.printStackTrace();
					// A failed or malformed answer is reported, not shown as a list.
					return null;
				}
				// Any non-empty marker works here; onPostExecute only checks that the result is
				// non-null and non-empty.
				string = "ok";
			}
			return string;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.length() > 0) {
				if(type == 0) {
					try {
						list.addAll(rows);
						// The adapter is built once, on the first successful load, and reused;
						// later loads only refill list and notify.
						if (adapter == null) {
							adapter = new ElectroAdapter(ElectronicFenceActivity.this, list);
							mListView.setAdapter(adapter);
						}
							adapter.notifyDataSetChanged();
							loadListBar.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (type == 0) {
				// On failure the spinner is hidden and a network-error toast is shown; list keeps
				// whatever it held, which is empty after onRestart.
				loadListBar.setVisibility(View.GONE);
				MyToast.makeText("网络异常，请检查网络");
			}

		}
	}
	
}
