/*
 * An Android activity for drawing a circular geofence on a Baidu map around the current map
 * centre, naming it, choosing an alarm type and posting it to a server. Moving the seek bar calls
 * drawCircle at 50 metres per step, and drawCircle stores the centre and radius in fields. The
 * save_fence1 branch of clickView checks that a circle exists and a name was typed, then runs
 * MyAsyncTask type 1, which builds the request from those fields and the spinner text. The map
 * starts on the car position held by MainLocationServerFragment or, failing that, on the phone's
 * first location fix. A separate preview path draws a polygon from the Latitude/Longitude entries
 * in list.
 */
package com.melrevel.posonline.baidu.view.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.util.BaiduMapUtil;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFencedActivity extends BaseActivity{
	
	/**
	 * Hosts the map; its pause, resume and destroy calls are forwarded from this activity's
	 * lifecycle methods.
	 */
	private MapView mMapView;
	
	
	private LatLng mCarLatlog;
	
	
	private BaiduMap mBaiduMap;
	
	private ImageView center_imgp;
	RelativeLayout rl_wei,rl_fence1;
	TextView seek_meter;
	
	private SeekBar sp_fence1;
	
	LinearLayout ll;

	String terid;

	
	private String passWord;
	
	private int wlType;
	
	/**
	 * Set only by drawCircle and read by MyAsyncTask type 1 to build bRegion.
	 */
	private LatLng circleCenter;
	
	private int circleRadius;

	private OverlayOptions circleOptions;
	
	private HttpUtil http;
	
	private Button save_fence1;
	EditText ed_fence;
	
	private SharedPreferences loginInfoConfig ;
	
	private String userName ;
	
	/**
	 * The circle currently on the map; drawCircle removes it before adding a new one, so only the
	 * latest circle stays drawn.
	 */
	private Overlay circleOverlay;
	
	private InfoWindow mInfoWindow;
	
	//定位相关
    LocationClient mLocClient;
    MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private CheckBox bt_circ, bt_gor, bt_sqa;
    /**
     * Only the first location fix recentres the map; later fixes leave the user's panning alone.
     */
    boolean isFirstLoc = true;// 是否首次定位
    boolean boo = true;
    boolean preview = false;
    /**
     * Polygon vertices, each a map whose "Latitude" and "Longitude" strings are parsed as doubles
     * at preview time.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    LatLng mpoint;
    String ImeiNo;
    JSONArray arr;
    Button bt;
    EditText ed, edcity;
    Spinner sp_fence;
    TextView tv;
    RelativeLayout rl_fence;
    /**
     * Fence id returned by a successful create, later sent as fenceId by MyAsyncTask type 2.
     */
    private int ExtraData;
    
    public MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_activity);
		http = new HttpUtil(getApplicationContext());
		// Terminal id and credentials are read once from MyApplication's static fields, so later
		// changes there are not seen by this screen.
		terid = String.valueOf(MyApplication.terId);
		ImeiNo = getIntent().getStringExtra("imeiNo");
		userName = MyApplication.userName;
		passWord = MyApplication.passWord;
		// initView must run first, because initListener uses views it looks up, such as
		// center_imgp, sp_fence1 and mMapView.
		initView();
		initListener();
	}

	public void initView(){
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.fence_add));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.add_head);
		// Below SDK 19 the header is fixed at 40dp.
		if (Build.VERSION.SDK_INT < 19){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();  
	        lp.height = DensityUtil.dip2px(this, 40); 
	        headLayout.setLayoutParams(lp);
		}
		ll = (LinearLayout) findViewById(R.id.layout);
		rl_wei = (RelativeLayout) findViewById(R.id.rl_wei);
		rl_fence = (RelativeLayout) findViewById(R.id.rl_fence);
		rl_fence1 = (RelativeLayout) findViewById(R.id.rl_fence1);
		sp_fence1 = (SeekBar) findViewById(R.id.sp_fence1);
		ed = (EditText) findViewById(R.id.ed);
		edcity = (EditText) findViewById(R.id.ed_city);
		bt = (Button) findViewById(R.id.bt);
		sp_fence = (Spinner) findViewById(R.id.sp_fence);
		save_fence1 = (Button) findViewById(R.id.save_fence1);
		seek_meter = (TextView) findViewById(R.id.seek_meter);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
		// Items are added in the order out, inside, in-out, which getAlarmType maps to 0, 1 and 2
		// by comparing the same strings.
		String[] level = { getS(R.string.out_weilan), getS(R.string.inside_weilan), getS(R.string.in_out_weilan) };
		for (int c = 0; c < level.length; c++) {
			adapter.add(level[c]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_fence.setAdapter(adapter);
		center_imgp = (ImageView) findViewById(R.id.center_img);

		// The circle panel starts hidden and opens when preview is pressed with fewer than three
		// polygon points.
		rl_fence1.setVisibility(View.GONE);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Scans the map view's children for its ZoomControls and hides the first one found.
		int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
        	View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
			}
		});
	}
	
	/**
	 * Hides the soft keyboard for the focused view and does nothing when no view has focus.
	 */
	public void closeKeyboard() {
		View view = getCurrentFocus();
		if (null != view) {
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void initListener() {

		center_imgp.setVisibility(View.VISIBLE);
		sp_fence1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Radius is 50 metres per seek step, so progress 4 shows and draws 200 metres, and
				// progress 0 gives radius 0. The centre is the current map target, so the user
				// pans the map to place the circle before moving the bar.
				seek_meter.setText(getS(R.string.circular) + "(" + 50 * progress + getS(R.string.Meter) + ")");
				drawCircle(mMapView.getMap().getMapStatus().target, 50 * progress);
			}
		});
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Zoom level 16 is animated before the map is recentred below.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		
		// When the car position is already known, the map is centred on it and a marker is placed
		// there. Otherwise the phone is located and its first fix centres the map.
		if(MainLocationServerFragment.mCarLatlog != null){
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(MainLocationServerFragment.mCarLatlog));
			mBaiduMap.addOverlay(new MarkerOptions().position(MainLocationServerFragment.mCarLatlog)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red)).title(getS(R.string.shebei_location)));
		}else{
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
		}

		// Map and POI taps are ignored; the circle centre comes only from the map target.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		
	}

	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();
		// On exit, autoLogin is set true in the private autoConfig preferences; commit writes
		// synchronously.
		SharedPreferences loginautoConfig = getSharedPreferences("autoConfig", Activity.MODE_PRIVATE);
		SharedPreferences.Editor logineditor = loginautoConfig.edit();
		logineditor.putBoolean("autoLogin", true);
		logineditor.commit();
		
		// Cancels outstanding requests through HttpUtil so no answer arrives after the activity is
		// gone.
		http.cancleHttpRequest();
		
		super.onDestroy();
	}
	
	/**
	 * Dispatches button clicks by view id.
	 */
	public void clickView(View v){
		switch (v.getId()) {
		case R.id.bt:
			closeKeyboard();
			break;

		case R.id.cancel_fence:
			// 取消
			rl_fence.setVisibility(View.GONE);
			break;
		case R.id.save_fence:
			
			 arr = new JSONArray();
			
			break;
		case R.id.bt_reset:
			// Reset empties the polygon points and every overlay, then puts back the car marker if
			// its position is known.
			list.clear();
			
			mBaiduMap.clear();
			if(MainLocationServerFragment.mCarLatlog != null)
				mBaiduMap.addOverlay(new MarkerOptions().position(MainLocationServerFragment.mCarLatlog)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red)));
			
			break;
		case R.id.bt_preview:
			
			// A polygon needs at least three points, e.g. three entries yield a triangle drawn in
			// translucent green.
			if (list.size() >= 3) {
				mBaiduMap.clear();
				if(MainLocationServerFragment.mCarLatlog != null)
					mBaiduMap.addOverlay(new MarkerOptions().position(MainLocationServerFragment.mCarLatlog)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red)));
				preview = true;
				List<LatLng> pts = new ArrayList<LatLng>();
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = list.get(i);
					pts.add(new LatLng(Double.parseDouble(map.get("Latitude")), Double.parseDouble(map
							.get("Longitude"))));
				}
				
				OverlayOptions ooPolygon = new PolygonOptions().points(pts).stroke(new Stroke(1, 0xAA00FF00)).fillColor(0xAA8ED197);
				mBaiduMap.addOverlay(ooPolygon);
				// Appends the first point again to close the ring, so three points become four
				// entries.
				list.add(list.get(0));
			} else {
				// With fewer than three points the circle panel opens instead.
				rl_fence1.setVisibility(View.VISIBLE);
			}
			
			break;

		case R.id.cancel_fence1:
			rl_fence1.setVisibility(View.GONE);
			break;
		case R.id.save_fence1:
			// Saving needs a drawn circle and a non-empty name; only then is the panel hidden and
			// the create request started.
			if(circleOverlay != null){
				EditText ed_fence = (EditText) findViewById(R.id.ed_fence1);
				if (ed_fence.getText().toString().equals("")) {
					initToast(getS(R.string.please_enter_weilan));
					return;
				} else {
					rl_fence1.setVisibility(View.GONE);
					new MyAsyncTask(1).execute();
				}
			}else{
				initToast(getS(R.string.please_draw_weilan));
			}
			break;
		}
	}
	
	private void initToast(String s) {
		MyToast.makeText(s);
	}
	
	/**
	 * Matches on display text: out gives 0, inside gives 1, and any other string, including
	 * in-out, gives 2.
	 */
	public int getAlarmType(String str) {
		int type;
		if (str.equals(getS(R.string.out_weilan))) {
			type = 0;
		} else if (str.equals(getS(R.string.inside_weilan))) {
			type = 1;
		} else {
			type = 2;
		}
		return type;
	}
	
	public void MyonClick(View v) {
		switch (v.getId()) {
		
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// The flag is cleared before recentring so only one fix moves the map; the client
			// keeps running until onDestroy stops it.
			if (isFirstLoc) {
				isFirstLoc = false;
				mpoint = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mpoint));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/** 
	 * 划圆 
	 *  
	 * @param point 
	 *            中心点 
	 * @param meter 
	 *            半径 
	 */  
	public void  drawCircle(LatLng point, int meter){
		// Removing the old overlay first keeps repeated seek changes from stacking circles.
		if(circleOverlay != null){
			circleOverlay.remove();
		}
		circleOptions = new CircleOptions().radius(meter).center(point)
                .stroke(new Stroke(1, 0x504E6F87)).fillColor(Color.argb(80, 255, 0, 0)).zIndex(7);
		// circleOverlay also marks that a circle exists. The save_fence1 branch refuses to save while
		// it is null.
		circleOverlay = mBaiduMap.addOverlay(circleOptions);
		// Radius and centre are saved here so a later save sends exactly what is drawn.
		circleRadius = meter;
		circleCenter = point;
		new BaiduMapUtil().moveModifyFenceCamera(this, mBaiduMap, point, meter, true);
	}
	
	/**
	 * Runs the request off the UI thread: type 1 creates a circular fence and type 2 binds the
	 * terminal to the fence id in ExtraData. onPostExecute handles the reply on the UI thread.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		int type = 0;

		MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			if (type == 1) {
				
				JSONObject json = new JSONObject();
				try {

					// The alarm type comes from the spinner's display text, not its position.
					// getAlarmType must match the same strings that initView puts into the adapter.
					int alarmType = getAlarmType(sp_fence.getSelectedItem().toString());
					EditText ed_fence = (EditText) findViewById(R.id.ed_fence1);
					String fenceName = ed_fence.getText().toString();
					// terid came from String.valueOf of an int, so parsing it back yields the
					// number.
					json.put("terId", Integer.parseInt(terid));
					json.put("fenceName", fenceName + "");
					// bRegion is "longitude,latitude;radius" with longitude first, e.g. centre
					// 39.9 N, 116.4 E and radius 200 give "116.4,39.9;200".
					json.put("bRegion", circleCenter.longitude + "," + circleCenter.latitude + ";" + circleRadius);
					json.put("alarmType", alarmType);
					json.put("account", userName + "");
					// The password is sent as the result of Md5Utils.encode, not as typed.
					json.put("password", Md5Utils.encode(passWord) + "");
				} catch (Exception e) {
					e.printStackTrace();
					// An incomplete request body is not sent.
					return null;
				}
				
				// The raw reply string, or null, goes on to onPostExecute.
				result = http.executeVolley("post", "fence/PostOneKey", json);
			} else if(type == 2){
				JSONObject sendJson = new JSONObject();
				int alarmType = getAlarmType(sp_fence.getSelectedItem().toString());
				try {
					// terIds is sent as a string while type 1 sends terId as an integer.
					sendJson.put("terIds", "" + terid);
					sendJson.put("fenceId", ExtraData);
					// 围栏类型
					sendJson.put("alarmType", alarmType);
					sendJson.put("account", "" + userName);
					sendJson.put("password", "" + Md5Utils.encode(passWord));
					Log.e("绑定围栏的数据", "" + terid + "," + ExtraData + "," + alarmType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = http.executeVolley("post", "terfence/PutTersToFence", sendJson);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply is dropped without a message.
			if (result != null && result.length() > 0) {
				if(type == 1){
					try {
						JSONObject obj = new JSONObject(result);
						// optBoolean yields false when IsSuccess is absent, so a reply without it
						// is treated as failure and Msg, empty if absent, is shown.
						boolean isSuccess = obj.optBoolean("IsSuccess");
						String msg = obj.optString("Msg");
						if (isSuccess) {
							initToast(getS(R.string.create_weilan_success));
							// The new fence id is kept in ExtraData for a later type 2 bind.
							ExtraData = obj.optInt("ExtraData");
							Log.e("围栏创建返回数据", "" + ExtraData);
						} else {
							initToast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(type == 2){
					try {
						Log.e("绑定围栏", "" + result);
						JSONObject obj = new JSONObject(result);
						boolean isSuccess = obj.optBoolean("IsSuccess");
						String msg = obj.optString("Msg");
						// For the bind, only failures are shown to the user.
						if (!isSuccess) {
							initToast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
