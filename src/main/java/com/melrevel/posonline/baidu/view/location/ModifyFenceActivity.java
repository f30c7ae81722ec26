/*
 * Lets the user edit or delete one stored circular geofence on a Baidu map. onCreate reads the
 * intent extras and login credentials, initView builds the widgets and the alarm-type spinners,
 * and initListener centres the map on the device and draws the stored circle from the BRegion of
 * the "data" extra. Moving the seek bar redraws the circle at the map centre. drawCircle records
 * the last circle in circleCenter and circleRadius. The save button sends those values, with the
 * typed name and chosen alarm type, through MyAsyncTask to fence/put; the delete button posts to
 * fence/delete after the user confirms.
 */
package com.melrevel.posonline.baidu.view.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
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

public class ModifyFenceActivity extends BaseActivity {
	LinearLayout ll;
	Spinner sp_fence, sp_modify;
	RelativeLayout rl, rl_modify, rl_fence1;
	private SharedPreferences loginInfoConfig;
	EditText edcity, ed_modify;
	JSONArray arr;
	private EditText ed_fence1;
	/**
	 * The three strings filled in onCreate come from intent extras; FenceName is shown in
	 * ed_modify, while the update request takes its name from ed_fence1 instead.
	 */
	String terid, ImeiNo, Loction, FenceName, Radius, Id;
	int r = 300;
	TextView tv, seek_meter;
	int n;
	/**
	 * Polygon vertices kept as string maps; the code reads the keys Latitude, Longitude,
	 * EFenceType, FenceName, OperateTypeId and Radius, and parses the numeric ones with
	 * Double.parseDouble.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	Button bt;
	EditText ed;
	private String userName,passWord;
	boolean boo = false, preview = false, again = false;
	double longitude, latitude;
	LatLng latln;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String fenceName;
	private ImageView center_imgp;
	private SeekBar sp_fence1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_activity);
		// Created first because both MyAsyncTask and onDestroy use this instance.
		http = new HttpUtil(getApplicationContext());
		terid = MyApplication.terId + "";
		ImeiNo = getIntent().getStringExtra("imeiNo");
		Loction = getIntent().getStringExtra("Loction");
		FenceName = getIntent().getStringExtra("FenceName");

		loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		
		userName = MyApplication.userName;
		passWord = MyApplication.passWord;

		// initView must run first, because initListener uses mBaiduMap, sp_fence1 and seek_meter,
		// which initView looks up.
		initView();
		initListener();
	}

	public void initView() {
		RelativeLayout rl_head=(RelativeLayout) findViewById(R.id.add_head);
		// Below KitKat the header is fixed at 40 dp; on later versions the height from the layout
		// is kept.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(this, 40);
			rl_head.setLayoutParams(lp);
		}
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.modifiy_weilan));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		ll = (LinearLayout) findViewById(R.id.layout);
		rl = (RelativeLayout) findViewById(R.id.rl_wei);
		rl_modify = (RelativeLayout) findViewById(R.id.rl_modify);
		rl_fence1=(RelativeLayout) findViewById(R.id.rl_fence1);
		sp_fence1=(SeekBar) findViewById(R.id.sp_fence1);
		sp_fence = (Spinner) findViewById(R.id.sp_fence);
		seek_meter=(TextView) findViewById(R.id.seek_meter);
		ed = (EditText) findViewById(R.id.ed);
		edcity = (EditText) findViewById(R.id.ed_city);
		ed_modify = (EditText) findViewById(R.id.ed_modify);
		center_imgp=(ImageView) findViewById(R.id.center_img);
		ed_fence1=(EditText) findViewById(R.id.ed_fence1);
		ed_modify.setText(FenceName);
		bt = (Button) findViewById(R.id.bt);
		sp_modify = (Spinner) findViewById(R.id.sp_modify);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item);
		// The item order gives spinner positions 0, 1 and 2, which match the numbers getAlarmType
		// returns, so a position and an alarm type are interchangeable.
		String level[] = new String[] { getS(R.string.out_weilan), getS(R.string.inside_weilan), getS(R.string.in_out_weilan) };
		for (int c = 0; c < level.length; c++) {// 添加值
			adapter.add(level[c]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 定义ListView样式，在选择时具有同一种风格，也可以自己定义
		sp_fence.setAdapter(adapter);
		String datas=getIntent().getStringExtra("data");
		try {
			data=new JSONObject(datas);
			// AlarmType is used directly as a spinner position, so a stored 1 preselects the
			// inside-fence entry; if parsing throws a JSONException, it is printed and the spinner
			// stays at position 0.
			sp_fence.setSelection(data.optInt("AlarmType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both spinners share one adapter, so they list the same three entries.
		sp_modify.setAdapter(adapter);
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 隐藏缩放控件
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

	}

	public void closeKeyboard() {
		// Acts only when some view has focus, because the window token passed to the input method
		// manager is taken from that view.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initListener() {
		try {
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			// 设置地图缩放比例
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
			mBaiduMap.animateMapStatus(u);
			
			// mCarLatlog is a static field of another class; when it is null, the map is neither
			// recentred nor given the device pin.
			if (MainLocationServerFragment.mCarLatlog != null) {
				// 设置地图中心点
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(MainLocationServerFragment.mCarLatlog));
				
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
				OverlayOptions options = new MarkerOptions()
						.position(MainLocationServerFragment.mCarLatlog).icon(mCurrentMarker).title(getS(R.string.shebei_location));
				mBaiduMap.addOverlay(options);
			}
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				/**
				 * 地图单击事件回调函数
				 * 
				 * @param point
				 *            点击的地理坐标
				 */
				public void onMapClick(LatLng point) {
				}

				/**
				 * 地图内 Poi 单击事件回调函数
				 * 
				 * @param poi
				 *            点击的 poi 信息
				 */
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}
			});
			
			sp_fence1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Each seek step is 50 meters: progress 6 labels and draws a 300 m circle. The
					// circle is centred on the current map target, not on the stored centre, so
					// panning the map and then moving the bar moves the fence.
					seek_meter.setText(getS(R.string.circular)+"("+ (progress*50)+getS(R.string.Meter)+")");
					drawCircle(mMapView.getMap().getMapStatus().target, progress*50, true);
				}
			});
			//绘制
			String datas=getIntent().getStringExtra("data");			
			// Both listeners are registered before this parsing, so a missing or malformed region
			// still leaves the seek bar working; any exception here is only logged.
			data=new JSONObject(datas);
			String[] region=data.optString("BRegion").split(";");
			// Only a region with exactly one ';' is treated as a circle. Any other shape leaves
			// the map without a fence overlay, and circleOverlay stays null, so saving is refused
			// later.
			if(region.length==2){
				// BRegion stores longitude first: "116.40,39.91;500" gives a circle at latitude
				// 39.91, longitude 116.40 with radius 500 m, and a fractional radius is truncated
				// to int.
				String[] pt=region[0].split(",");
				LatLng point=new LatLng(Double.parseDouble(pt[1]), Double.parseDouble(pt[0]));
				drawCircle(point, (int) Double.parseDouble(region[1]), false);
			}
		}catch(Exception e1){
			Log.e("error", e1.toString());
		}
	}
	/**
	 * drawCircle keeps at most one of its own circles on the map by removing this overlay before
	 * adding the next.
	 */
	private Overlay circleOverlay=null;
	private int circleRadius;
	private LatLng circleCenter;

	public void drawCircle(LatLng point, int meter, boolean isAnimate) {
		if(circleOverlay!=null){
			circleOverlay.remove();
		}
		// 构建圆点覆盖物
		OverlayOptions circleOptions = new CircleOptions().radius(meter)
				.center(point).stroke(new Stroke(1, 0x504E6F87))
				.fillColor(Color.argb(80, 255, 0, 0)).zIndex(7);// 画圈
		// 在地图上添加覆盖物
		circleOverlay=mBaiduMap.addOverlay(circleOptions);
		// circleRadius and circleCenter hold the last drawn circle, and the save request sends exactly
		// these values. The values are not taken from the seek bar or from the map at save time.
		circleRadius=meter;
		circleCenter=point;
		// 设置中心点
		new BaiduMapUtil().moveModifyFenceCamera(this, mBaiduMap, point,meter,isAnimate);
	}

	@Override
	protected void onPause() {
		// The Baidu MapView needs the activity lifecycle forwarded to it, so pause and resume are
		// passed on here.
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
		// 隐藏我的位置
		if(mBaiduMap!=null){
			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();
		mMapView = null;
		// 保存用户登录信息
		SharedPreferences loginautoConfig = getSharedPreferences("autoConfig", MODE_PRIVATE);
		SharedPreferences.Editor logineditor = loginautoConfig.edit();
		logineditor.putBoolean("autoLogin", true);
		logineditor.commit();
		// Called on the same HttpUtil that MyAsyncTask uses for its requests.
		http.cancleHttpRequest();
		super.onDestroy();
	}

	/**
	 * Dispatches on the view id, so one method serves every button on this screen; ids not listed
	 * fall to the empty default.
	 */
	public void clickView(View v) {
		switch (v.getId()) {
		// 关闭键盘
		case R.id.bt:
			closeKeyboard();
			break;
		//重新绘制
		case R.id.bt_reset:
			// clear() removes every overlay, including the fence circle and the device pin, which
			// is why the pin is added again when latln is set.
			mBaiduMap.clear();
			list.clear();
			if (latln != null) {
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.pin_red);
				OverlayOptions options = new MarkerOptions().position(latln).icon(mCurrentMarker);
				mBaiduMap.addOverlay(options);
			}
			break;
		//预览
		case R.id.bt_preview:
			// With fewer than three vertices there is no polygon to preview, so this branch opens
			// the circle-edit panel, filled with the stored name and the radius of the last drawn
			// circle.
			if(list.size()<3){
				String datas=getIntent().getStringExtra("data");
				try {
					data = new JSONObject(datas);
					fenceName=data.optString("Name");
					ed_fence1.setText(fenceName);
					// The radius becomes a seek position by integer division: 520 m gives 10,
					// shown as 500 m. If the position changes, onProgressChanged redraws the
					// circle at the map centre with that radius.
					sp_fence1.setProgress(circleRadius/50);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				rl_fence1.setVisibility(View.VISIBLE);
				break;
			}
			preview = true;
			mBaiduMap.clear();
			if (latln != null) {
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.pin_red);
				OverlayOptions options = new MarkerOptions().position(latln)
						.icon(mCurrentMarker).title(getS(R.string.shebei_location));
				mBaiduMap.addOverlay(options);
			}
			List<LatLng> pts = new ArrayList<LatLng>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				pts.add(new LatLng(Double.parseDouble(map.get("Latitude")),
						Double.parseDouble(map.get("Longitude"))));
			}

			// 构建用户绘制多边形的Option对象
			OverlayOptions ooPolygon = new PolygonOptions().points(pts)
					.stroke(new Stroke(1, 0xAA00FF00))
					.fillColor(0xAA8ED197);
			// 在地图上添加多边形Option，用于显示
			mBaiduMap.addOverlay(ooPolygon);
			// After drawing, the first vertex is appended to the list again, closing the ring.
			list.add(list.get(0));
			break;
		case R.id.cancel_fence1:
			rl_fence1.setVisibility(View.GONE);
			break;
		case R.id.save_fence1:
			// circleOverlay is set only by drawCircle, so this check means no circle has been drawn
			// yet. The check returns from the method rather than breaking out of the switch; in
			// both cases nothing more runs.
			if(circleOverlay==null){
				initToast(getS(R.string.please_draw_weilan));
				return ;
			}
			// The name is read from the view itself; an empty name shows a toast and leaves the
			// panel open.
			EditText eds=(EditText) findViewById(R.id.ed_fence1);
			if(eds.getText().toString().equals("")){
				initToast(getS(R.string.please_enter_weilan));
				break;
			}
			rl_fence1.setVisibility(View.GONE);
			// The panel is hidden before the request starts; the outcome arrives later in
			// onPostExecute as a toast.
			new MyAsyncTask(1).execute();
			break;
		case R.id.cancel_modify:
			rl_modify.setVisibility(View.GONE);
			break;
		//保存并提交
		case R.id.save_modify:
			// Builds one JSON object per vertex, with Sort set to the vertex index and Radius
			// fixed at "0"; the alarm type comes from sp_modify, not sp_fence.
			arr = new JSONArray();
			int type=getAlarmType(sp_modify.getSelectedItem().toString());
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				JSONObject obj = new JSONObject();
				try {
					obj.put("TerId", terid);
					obj.put("ImeiNo", ImeiNo);
					obj.put("Sort", i + "");
					obj.put("OperateTypeId", "0");
					obj.put("Radius", "0");
					obj.put("Latitude", map.get("Latitude"));
					obj.put("Longitude", map.get("Longitude"));
					obj.put("MapType", "1");
					obj.put("EFenceType",type + "");
					obj.put("FenceName", ed_modify.getText().toString());
					obj.put("Loction", tv.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				arr.put(obj);
			}
			// doInBackground only builds requests for types 1 and 2, so for type 0 it returns null
			// and onPostExecute shows nothing.
			new MyAsyncTask(0).execute();
			break;
		//删除围栏
		case R.id.bt_delete:
			  // The delete runs only from the confirm button; the cancel button has a null
			  // listener, so it just closes the dialog.
			  new AlertDialog.Builder(this) 
		        .setMessage(R.string.Confirm_delete_weilan)
		        .setNegativeButton(
		  		      getResources().getString(R.string.cancel),
		  		      null
		  		      )
		        .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {  
		               @Override
		   	    	public void onClick(DialogInterface dialog, int which) {
		              new MyAsyncTask(2).execute();
		   	     		}
		 	        }) 
		        .show(); 
			break;
			default:
				break;
		}
	}

	private void initToast(String s) {
		MyToast.makeText(s);
	}

	private JSONObject data;
	/**
	 * Redraws a fence from list. The fence type, name, operate type and radius come from the last
	 * entry, because each loop pass overwrites them. A circle is centred on the first point; a
	 * polygon uses every point.
	 */
	public void addPolygon() {
		List<LatLng> pts = new ArrayList<LatLng>();
		String EFenceType = "";
		String FenceName = "";
		String OperateTypeId = "";
		int radus = 0;
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			pts.add(new LatLng(Double.parseDouble(map.get("Latitude")), Double.parseDouble(map.get("Longitude"))));
			EFenceType = map.get("EFenceType");
			FenceName = map.get("FenceName");
			OperateTypeId = map.get("OperateTypeId");
			radus = (int) Double.parseDouble(map.get("Radius"));
		}
		// For EFenceType 0, 1 or any unlisted value, a circle is drawn when OperateTypeId is not
		// "0"; otherwise a polygon is drawn in blue, green or red respectively.
		if (EFenceType.equals("0")) {
			if (!OperateTypeId.equals("0")) {
				// 构建圆点覆盖物
				OverlayOptions circleOptions = new CircleOptions().radius(radus)
						.center(pts.get(0)).stroke(new Stroke(1, 0x504E6F87))
						.fillColor(Color.argb(80, 255, 0, 0)).zIndex(7);// 画圈
				// 在地图上添加覆盖物
				mBaiduMap.addOverlay(circleOptions);

				// 设置中心点
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
						pts.get(0).latitude, pts.get(0).longitude)));
				return;
			} else {
				// 构建用户绘制多边形的Option对象
				OverlayOptions ooPolygon = new PolygonOptions()
						.points(pts)
						.stroke(new Stroke(1, Color.argb(80, 0, 0, 255)))
						.fillColor(Color.argb(80, 0, 0, 255));
				// 在地图上添加多边形Option，用于显示
				mBaiduMap.addOverlay(ooPolygon);
			}
		} else if (EFenceType.equals("1")) {
			if (!OperateTypeId.equals("0")) {
				// 构建圆点覆盖物
				OverlayOptions circleOptions = new CircleOptions().radius(radus)
						.center(pts.get(0)).stroke(new Stroke(1, 0x504E6F87))
						.fillColor(Color.argb(80, 255, 0, 0)).zIndex(7);// 画圈
				// 在地图上添加覆盖物
				mBaiduMap.addOverlay(circleOptions);
				// 设置中心点
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
						pts.get(0).latitude, pts.get(0).longitude)));
				return;
			} else {
				// 构建用户绘制多边形的Option对象
				OverlayOptions ooPolygon = new PolygonOptions()
						.points(pts)
						.stroke(new Stroke(1, Color.argb(80, 0, 255, 0)))
						.fillColor(Color.argb(80, 0, 255, 0));
				// 在地图上添加多边形Option，用于显示
				mBaiduMap.addOverlay(ooPolygon);
			}
		} else if (EFenceType.equals("2")) {
			// Type 2 chooses a circle for the name oneKeyFence or for a single point, and
			// otherwise a red polygon.
			if (FenceName.equals("oneKeyFence")||list.size()==1) {
				// 构建圆点覆盖物
				OverlayOptions circleOptions = new CircleOptions().radius(radus)
						.center(pts.get(0)).stroke(new Stroke(1, 0x504E6F87))
						.fillColor(Color.argb(80, 255, 0, 0)).zIndex(7);// 画圈
				// 在地图上添加覆盖物
				mBaiduMap.addOverlay(circleOptions);
				// 设置中心点
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
						pts.get(0).latitude, pts.get(0).longitude)));
				// Each circle branch returns after centring on its first point, so only polygons
				// reach the centring at the end.
				return;
			} else {
				// 构建用户绘制多边形的Option对象
				OverlayOptions ooPolygon = new PolygonOptions()
						.points(pts)
						.stroke(new Stroke(1, Color.argb(80, 255, 0, 0)))
						.fillColor(Color.argb(80, 255, 0, 0));
				// 在地图上添加多边形Option，用于显示
				mBaiduMap.addOverlay(ooPolygon);
			}
		} else {
			if (!OperateTypeId.equals("0")) {
				// 构建圆点覆盖物
				OverlayOptions circleOptions = new CircleOptions().radius(radus)
						.center(pts.get(0)).stroke(new Stroke(1, 0x504E6F87))
						.fillColor(Color.argb(80, 255, 0, 0)).zIndex(7);// 画圈
				// 在地图上添加覆盖物
				mBaiduMap.addOverlay(circleOptions);
				// 设置中心点
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
						pts.get(0).latitude, pts.get(0).longitude)));
				return;
			} else {
				// 构建用户绘制多边形的Option对象
				OverlayOptions ooPolygon = new PolygonOptions()
						.points(pts)
						.stroke(new Stroke(1, Color.argb(80, 255, 0, 0)))
						.fillColor(Color.argb(80, 255, 0, 0));
				// 在地图上添加多边形Option，用于显示
				mBaiduMap.addOverlay(ooPolygon);
			}
		}
		// The map is centred midway between the first and third vertices: (30.0, 120.0) and (30.2,
		// 120.4) give (30.1, 120.2), so a polygon here needs at least three points.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
				(pts.get(0).latitude + pts.get(2).latitude) / 2,
				(pts.get(0).longitude + pts.get(2).longitude) / 2)));
	}

	// 0外围栏，1内围栏,2进出围栏
	public int getAlarmType(String str) {
		// Compares against the same localized strings the spinners show; any text matching neither
		// of the first two labels yields 2.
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
	private HttpUtil http;
	/**
	 * type selects the request: 1 updates the fence through fence/put and 2 deletes it through
	 * fence/delete.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		int type;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			String datas=getIntent().getStringExtra("data");
			// FenceId is read from the data field, which the main thread parsed in initView and
			// initListener before this task started.
			String FenceId=data.optString("FenceId");
			if (type == 1) {
				JSONObject json = new JSONObject();
				JSONObject sendJson;
				try {
					data = new JSONObject(datas);
					EditText ed_fence=(EditText) findViewById(R.id.ed_fence1);
					// The alarm type sent comes from sp_fence, the spinner preset from the stored
					// AlarmType.
					int types = getAlarmType(sp_fence.getSelectedItem().toString());
					String fenceName=ed_fence.getText().toString();
					json.put("account", userName + "");
					// The password is sent as the output of Md5Utils.encode, the same way as in
					// the delete request.
					json.put("password", Md5Utils.encode(passWord) + "");
					json.put("terId", terid);
					json.put("alarmType", types);
					sendJson=new JSONObject();
					sendJson.put("FenceId", FenceId+"");
					sendJson.put("Name", fenceName+"");
					sendJson.put("FenceType", "1");
					// Example: centre latitude 39.91, longitude 116.4 and radius 500 give
					// "116.4,39.91;500", the same order initListener parses.
					sendJson.put("BRegion", circleCenter.longitude+","+circleCenter.latitude+";"+circleRadius);
					sendJson.put("CoordType", "0");
					sendJson.put("CreateUser", userName + "");
					sendJson.put("UpdateUser", userName + "");
					json.put("model", sendJson);			
				} catch (Exception e) {
					e.printStackTrace();
				}
				s = http.executeVolley("post", "fence/put", json);
			}
			else if (type == 2) {
				JSONObject sendJson=new JSONObject();
				try {
					sendJson.put("id", FenceId+"");
					sendJson.put("account", userName + "");
					sendJson.put("password", Md5Utils.encode(passWord) + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				s = http.executeVolley("post", "fence/delete", sendJson);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response is dropped without any message.
			if (result != null && result.length() > 0) {
				if (type == 1) {
					try {
						JSONObject obj = new JSONObject(result);
						boolean isSuccess = obj.optBoolean("IsSuccess");
						String msg = obj.optString("Msg");
						if (isSuccess) {
							initToast(getS(R.string.save_weilan_success));
						} else {
							// On failure the server's Msg text is shown as given.
							initToast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (type == 2) {
					try {
						Log.e("result", "--" + result);
						JSONObject obj = new JSONObject(result);
						boolean isSuccess = obj.optBoolean("IsSuccess");
						String msg = obj.optString("Msg");
						if (isSuccess) {
							initToast(getS(R.string.delete_weilan_success));
							// Only a successful delete closes the screen, using the same reverse
							// slide as the back button; a successful update leaves it open.
							finish();
							overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
						} else {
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
