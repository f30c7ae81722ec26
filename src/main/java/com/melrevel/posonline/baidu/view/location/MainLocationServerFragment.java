/*
 * Shows a tracked device's server-reported position on a Baidu map next to the phone's own
 * location, and lets the user create, show or delete one circular fence around the device.
 * onCreateView builds the views and listeners, starts the location client and launches background
 * tasks that fetch the device record and any existing fence. Each task applies its result on the
 * UI thread, redrawing the device marker, the fence circle and the line between them. Location
 * fixes arrive in MyLocationListenner, which records mpoint, asks the geocoder for the city and
 * refetches the device while the fragment is visible. The flags isCarLoc, isMoveCamera and
 * isDrawFenceCircle are shared by click handlers and tasks, and decide what positionAndShowWindow
 * draws and whether the camera moves; several views and mCarLatlog are static so MainInterface can
 * drive them from outside.
 */
package com.melrevel.posonline.baidu.view.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.biz.BaiduMapBiz;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.entity.HttpResult;
import com.melrevel.posonline.baidu.entity.TerFence;
import com.melrevel.posonline.baidu.util.BaiduMapUtil;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.view.main.MainMainFragment;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainLocationServerFragment extends Fragment implements OnGetGeoCoderResultListener {
	/**
	 * Helper that adds the device marker with its info window and fits the camera around one or
	 * two points.
	 */
	private BaiduMapUtil mMapUtil = new BaiduMapUtil();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	RelativeLayout rlMyLocation;
	private RelativeLayout zoomIn;
	private RelativeLayout zoomOut;
	public LoadingDialog loadingDialog;
	private ProgressBar mPbLoadMapdata;

	private TextView mTitle;
	private CheckBox cbLukuang;
	/**
	 * Static, like the other static views below, so MainInterface can perform its click; onDestroy
	 * nulls them.
	 */
	private static RelativeLayout mRl_car_choose;
	private CheckBox cbQuanjing;
	private RelativeLayout rlQuanjing;
	private RelativeLayout rlLukuang;
	private CheckBox mCbCountdown;

	private RelativeLayout rl_map_type;// 获取地图类型
	private RelativeLayout rl_baidumap_type_background;// 主要显示覆盖物

	public TextView tv_title;
	private View view;
	/**
	 * Time of the last accepted click on the throttled buttons; a click less than minHandleTime
	 * after it only shows a toast.
	 */
	private long currentTime;
	private LocationClient mLocClient;
	GeoCoder mGeoSearch = null; // 搜索模块，也可去掉地图模块独立使用

	/**
	 * Registered with the LocationClient once, when Positioning first creates the client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();// 定位监听
	/**
	 * True draws the device marker and any fence circle; false only fits the camera around the
	 * phone and the device. The two location buttons set it.
	 */
	public boolean isCarLoc = true;

	private String types = "";
	// 判断是否正在定位
	private boolean isPositionStart = false;
	/**
	 * Cleared as soon as the user touches the map, so the periodic refreshes stop pulling the
	 * camera away from where the user panned. onStop and the location buttons set it back.
	 */
	private boolean isMoveCamera = true;
	/**
	 * True while this fragment believes a fence exists, which makes the fence button offer
	 * deletion instead of creation. drawCircle sets it; a delete or an empty search clears it.
	 */
	private boolean isDrawFenceCircle = false;
	private BaiduMapBiz mBaiduMapBiz = new BaiduMapBiz();
	/**
	 * Throttle window in milliseconds for the location and fence buttons.
	 */
	private int minHandleTime = 2000;

	/**
	 * Request codes that MyAsyncTask switches on; only CREATE_ONE_KEY_FENCE is visible outside the
	 * class.
	 */
	private final int DEVICE_POSTION_AND_SHOW_WINDOW = 1;
	private final int SEARCH_ONE_KEY_FENCE = 2;
	public static final int CREATE_ONE_KEY_FENCE = 3;
	private final int DELETE_ONE_KEY_FENCE = 4;

	private boolean isHidden;

	private RoutePlanSearch mSearch;

	/**
	 * Created in code rather than taken from the layout; it serves only as a click target that
	 * re-runs the fence search when MainInterface(4) performs its click.
	 */
	private static Button serachOneKeyFence;
	private DrivingRouteLine route;
	private Overlay lineOverlay;
	private Device mDevice;

	private HttpUtil mHttpUtil;

	/**
	 * Device position, written on the AsyncTask background thread and read on the UI thread. It
	 * stays null until the first successful fetch, and every action that needs the device checks
	 * for that.
	 */
	public static LatLng mCarLatlog;
	/**
	 * The phone's latest fix. It stays null until the first location callback after
	 * isPositionStart turns true.
	 */
	public LatLng mpoint;
	/**
	 * City name from reverse geocoding, used as the region in the navigation intent; null until a
	 * geocode succeeds.
	 */
	private String cityName;

	private RelativeLayout rl_more_gongneng;
	private LinearLayout ll_more_gongneng_content;

	public static LinearLayout rl_dianziweilan;
	public static LinearLayout mRl_guiji_huifang;
	public static RelativeLayout rl_yijianweilan;
	public static LinearLayout rl_zhuiche_daohang;

	public static LinearLayout rl_xingzeng_weilan;

	private TextView esiv_one_key_fence_text;

	private TextView esiv_one_key_fence_icontext;

	public LatLng oneKeyFenceLatLng; // 一键围住点经纬度;

	/**
	 * Taken from the search result or from the create response, and sent with the delete request.
	 */
	public int oneKeyFenceId;// 一键围栏id

	private Overlay oneKeyFenceOverlay;// 一键围栏覆盖物圆的overlay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// initView must run before initListen and Positioning, since both use mBaiduMap and the
		// views it looks up.
		view = View.inflate(getActivity(), R.layout.fragment_location_server, null);
		mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
		initView();
		initListen();
		Positioning();
		// The device and fence requests run as separate tasks, so each one redraws on its own when
		// it finishes.
		new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW).execute();
		new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();
		// 防止地图定位未完成就点击定位
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始定位
				isPositionStart = true;
			}
		}, 2000);
		return view;
	}

	private void initView() {

		RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.head);
		// Below KitKat the header is given a fixed height of 40 dp.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(getActivity(), 40);
			rl_head.setLayoutParams(lp);

		}
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// Added to a shared application list of title views; onDestroy removes it again.
		MyApplication.tvList.add(tv_title);
		mMapView = (MapView) view.findViewById(R.id.mv_baidu_map);
		mGeoSearch = GeoCoder.newInstance();
		mGeoSearch.setOnGetGeoCodeResultListener(this);
		BaiduMapUtil.hideZoomView(mMapView);
		mBaiduMap = mMapView.getMap();
		// The map starts at zoom level 15.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		zoomIn = (RelativeLayout) view.findViewById(R.id.rl_zoomin);
		zoomOut = (RelativeLayout) view.findViewById(R.id.rl_zoomout);
		rl_yijianweilan = (RelativeLayout) view.findViewById(R.id.rl_yijianweilan);
		mRl_guiji_huifang = (LinearLayout) view.findViewById(R.id.rl_guiji_huifang);

		mRl_car_choose = (RelativeLayout) view.findViewById(R.id.rl_car_choose);
		rlLukuang = (RelativeLayout) view.findViewById(R.id.rl_lukuang);

		rl_dianziweilan = (LinearLayout) view.findViewById(R.id.rl_dianziweilan);

		cbLukuang = (CheckBox) view.findViewById(R.id.cb_lukuang);
		rl_baidumap_type_background = (RelativeLayout) view.findViewById(R.id.rl_baidumap_type_background);

		rlMyLocation = (RelativeLayout) view.findViewById(R.id.rl_my_location_click);
		rl_map_type = (RelativeLayout) view.findViewById(R.id.rl_map_type);

		rl_zhuiche_daohang = (LinearLayout) view.findViewById(R.id.rl_zhuiche_daohang);

		// 更多功能
		rl_more_gongneng = (RelativeLayout) view.findViewById(R.id.rl_more_gongneng);
		ll_more_gongneng_content = (LinearLayout) view.findViewById(R.id.ll_more_gongneng_content);

		mSearch = RoutePlanSearch.newInstance();
		// This button is never added to the layout.
		serachOneKeyFence = new Button(getActivity());
		esiv_one_key_fence_text = (TextView) view.findViewById(R.id.esiv_one_key_fence_text);
		esiv_one_key_fence_icontext = (TextView) view.findViewById(R.id.esiv_one_key_fence_icontext);
		rl_xingzeng_weilan = (LinearLayout) view.findViewById(R.id.rl_xingzeng_weilan);
	}

	private void initListen() {

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				// Any touch means the user is steering the map, so later refreshes keep the camera
				// where it is.
				isMoveCamera = false;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}
		});
		mMapView.setFocusable(true);
		// 放大缩小的操作
		zoomIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At zoom 18 one more zoom-in is still allowed. Above 18, for example at 18.5, the
				// toast shows instead.
				if (mBaiduMap.getMapStatus().zoom <= 18) {
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
					zoomOut.setEnabled(true);
				} else {
					MyToast.makeText("已经放至最大！");
				}
			}
		});

		zoomOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lower bound works the same way: zoom-out is allowed only while the level is
				// above 4.
				if (mBaiduMap.getMapStatus().zoom > 4) {
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
					zoomIn.setEnabled(true);
				} else {
					MyToast.makeText("已经缩至最小！");
				}
			}
		});

		// 点击图标切换车位置信息与设备位置信息
		rlMyLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: after an accepted click at t=1000, a click at t=2500 gives 1500 < 2000,
				// so it is refused. currentTime is not updated on a refusal, so the next click is
				// accepted from t=3000.
				if (System.currentTimeMillis() - currentTime < minHandleTime) {
					MyToast.makeText("操作太频繁");
				} else {
					currentTime = System.currentTimeMillis();
					isCarLoc = false;
					isMoveCamera = true;
					Positioning();
				}
			}
		});
		mRl_car_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - currentTime < minHandleTime) {
					MyToast.makeText("操作太频繁");
				} else {
					currentTime = System.currentTimeMillis();
					isCarLoc = true;
					isMoveCamera = true;
					Positioning();
				}
			}
		});

		rl_yijianweilan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - currentTime < minHandleTime) {
					MyToast.makeText("操作太频繁");
				} else {
					// 判断是否显示围栏圆
					if (isDrawFenceCircle) {
						new AlertDialog.Builder(getActivity()).setMessage(R.string.Confirm_delete_one_key_weilan).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								new MyAsyncTask(DELETE_ONE_KEY_FENCE).execute();
								// The throttle timestamp moves only when the delete is confirmed;
								// cancelling the dialog leaves it unchanged.
								currentTime = System.currentTimeMillis();
							}
						}).setNegativeButton(R.string.cancel, null).show();
					} else {
						// A create request needs the device position, which the request sends as
						// the fence center.
						if (mCarLatlog != null) {
							new MyAsyncTask(CREATE_ONE_KEY_FENCE).execute();
							currentTime = System.currentTimeMillis();
						} else {
							MyToast.makeText("设备位置定位中");
						}

					}
				}
			}
		});

		mRl_guiji_huifang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_more_gongneng_content.setVisibility(View.GONE);
				// Playback opens only once the device position is known; before that the click
				// just closes the menu.
				if (mCarLatlog != null) {
					Intent intent = new Intent(getActivity(), PlaybackActivity.class);
					// The terminal name is passed when it is set, and the IMEI number otherwise.
					if (MyApplication.terName != null && !MyApplication.terName.equals("")) {
						intent.putExtra("TerName", MyApplication.terName);
					} else {
						intent.putExtra("TerName", MyApplication.imeiNumber);
					}

					if (mCarLatlog != null) {
						intent.putExtra("latitude", mCarLatlog.latitude + "");
						intent.putExtra("longitude", mCarLatlog.longitude + "");
					}
					intent.putExtra("terId", MyApplication.terId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				}
			}
		});

		rlLukuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbLukuang.setChecked(!cbLukuang.isChecked());
			}
		});
		cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The map's traffic layer follows the checkbox state, whether the user tapped the
				// row or the box itself.
				mBaiduMap.setTrafficEnabled(cbLukuang.isChecked());
			}
		});

		rl_map_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles the map-type panel; picking one of the map types below also hides
				// it.
				if (rl_baidumap_type_background.getVisibility() == View.VISIBLE) {
					rl_baidumap_type_background.setVisibility(View.GONE);
				} else {
					rl_baidumap_type_background.setVisibility(View.VISIBLE);
				}
			}
		});

		// 卫星图
		view.findViewById(R.id.rl_weixingtu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overlook 0 resets the tilt before switching to satellite tiles.
				MapStatus ms1 = new MapStatus.Builder().overlook(0).build();
				MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms1);
				mBaiduMap.animateMapStatus(u1, 1000);
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				rl_baidumap_type_background.setVisibility(View.GONE);
			}
		});

		// 平面图
		view.findViewById(R.id.rl_twod_pingmian).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapStatus ms2 = new MapStatus.Builder().overlook(0).build();
				MapStatusUpdate u2 = MapStatusUpdateFactory.newMapStatus(ms2);
				mBaiduMap.animateMapStatus(u2, 1000);
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				rl_baidumap_type_background.setVisibility(View.GONE);
			}
		});

		// 3D俯视图
		view.findViewById(R.id.rl_threed_fushi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative overlook tilts the normal map for the 3D view.
				MapStatus ms = new MapStatus.Builder().overlook(-180).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
				mBaiduMap.animateMapStatus(u, 1000);
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				rl_baidumap_type_background.setVisibility(View.GONE);
			}
		});

		// 追车导航
		rl_zhuiche_daohang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_more_gongneng_content.setVisibility(View.GONE);
				// Navigation needs both ends of the route, so it checks the device position first
				// and then the phone position.
				if (mCarLatlog == null) {
					MyToast.makeText(getResources().getString(R.string.car_location_null));
				} else if (mpoint == null) {
					MyToast.makeText(getResources().getString(R.string.location_null_gps));
				} else {
					openBaiduMapApp();
				}

			}
		});

		rl_dianziweilan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int terId = MyApplication.terId;
				ll_more_gongneng_content.setVisibility(View.GONE);
				// A device counts as selected when the IMEI number is longer than 10 characters
				// and terId is nonzero. The fence screen is then opened through MainMainFragment's
				// click dispatch, using a HomeIcon whose identifier is "electronicFence".
				if (MyApplication.imeiNumber.length() > 10 && terId != 0) {
					HomeIcon hi = new HomeIcon();
					hi.setIdentifier("electronicFence");
					ImageMoreCircle imc = new ImageMoreCircle(getActivity());
					imc.setData(hi);
					MainMainFragment.doClick(imc);
				} else {
					MyToast.makeText("please select device");
				}
			}
		});

		serachOneKeyFence.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-queries the server, so the circle and the fence flag follow whatever fence
				// exists now.
				new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();
			}
		});

		rl_more_gongneng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_more_gongneng_content.getVisibility() == View.VISIBLE) {
					ll_more_gongneng_content.setVisibility(View.GONE);
				} else {
					ll_more_gongneng_content.setVisibility(View.VISIBLE);
				}
			}
		});

		// 新增围栏
		rl_xingzeng_weilan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), AddFencedActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);

			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		this.isHidden = hidden;

		// When the fragment is shown again it redraws from the last fetched data after 400 ms; no
		// new network request is made here.
		if (!hidden) {
			if (firstSerachFence) {
				firstSerachFence = false;
			}
			// 防止地图定位未完成就点击定位
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 再次显示地图和覆盖物
					positionAndShowWindow();
				}
			}, 400);
		} else {
			// 取消
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

		}
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Location updates stop while the fragment is not started; onStart restarts the client
		// once it exists.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// The next refresh after the fragment comes back re-centres the camera.
		isMoveCamera = true;
		super.onStop();
	}

	@Override
	public void onStart() {
		if (mLocClient != null) {
			mLocClient.start();
		}
		super.onStart();
	}

	private Handler mHandler = new Handler();
	private boolean firstSerachFence = true;

	@Override
	public void onResume() {

		// After a login, the task polls every 500 ms while terName is empty. count runs from 0 to
		// 10, giving 11 reposts, so the wait lasts at most about 6000 ms. The task then fetches
		// the device and triggers a fence search through MainInterface(4).
		mHandler.postDelayed(new Runnable() {
			int count = 0;

			@Override
			public void run() {
				if (MyApplication.isFromLoginActivity) {
					try {
						if (MyApplication.terName.equals("") && count <= 10) {
							mHandler.postDelayed(this, 500);
							count++;
						} else {
							MyApplication.isFromLoginActivity = false;
							new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW).execute();
							MainInterface(4);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}, 500);
		mMapView.onResume();

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases the geocoder and the route search that initView created.
		mGeoSearch.destroy();
		mSearch.destroy();
		MyApplication.tvList.remove(tv_title);
		// The static views are let go unless a newer instance has put its own there.
		if (rl_yijianweilan == view.findViewById(R.id.rl_yijianweilan)) {
			mRl_car_choose = null;
			serachOneKeyFence = null;
			rl_dianziweilan = null;
			mRl_guiji_huifang = null;
			rl_yijianweilan = null;
			rl_zhuiche_daohang = null;
			rl_xingzeng_weilan = null;
		}
		// The map view is destroyed last, after the static references that point into it are
		// cleared.
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Static, so it drives whichever views the latest created instance stored in the static
	 * fields, and does nothing once that instance is destroyed; type 1 toggles the fence, 2 opens
	 * playback, 3 locates the device, 4 searches the fence; other values do nothing.
	 */
	public static void MainInterface(int type) {
		if (rl_yijianweilan == null) {
			return;
		}
		if (type == 1) {
			rl_yijianweilan.performClick();
		}
		if (type == 2) {
			mRl_guiji_huifang.performClick();
		}
		if (type == 3) {
			mRl_car_choose.performClick();
		}
		if (type == 4) {
			serachOneKeyFence.performClick();
		}

	}

	/**
	 * 定位并且显示覆盖物窗口
	 */
	@SuppressLint("SimpleDateFormat")
	private void positionAndShowWindow() {
		try {
			if (mBaiduMap != null) {
				// Device fields go into a string map under the key names the marker helper reads,
				// and that helper fills the info window from it.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Address", mDevice.getAddress());
				map.put("Bigdipper", mDevice.getDipperRate());
				map.put("LocateType", mDevice.getLocateType());
				// LastCmdDt is an epoch-millisecond value, shown as MM/dd HH:mm:ss.
				String date = new SimpleDateFormat("MM/dd HH:mm:ss").format(new Date(mDevice.getLastCmdDt()));
				map.put("LastCmdDt", date);
				map.put("Rate", "" + mDevice.getRate());
				map.put("ImeiNo", mDevice.getImeiNo());
				map.put("TerName", mDevice.getTerName());
				map.put("Mileage", mDevice.getMileage());
				map.put("GSMRate", mDevice.getGsmRate());
				map.put("GPSRate", mDevice.getGpsRate());
				map.put("PowerRate", mDevice.getPowerRate() + "");
				map.put("Direction", mDevice.getDirect() + "");
				String locateTime = mDevice.getLocateTime();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A locate time in yyyy-MM-dd HH:mm:ss form is reformatted to MM/dd HH:mm:ss,
				// which drops the year. Null, empty or literal "null" values become an empty
				// string.
				if (locateTime != null && !locateTime.equals("") && !locateTime.equals("null")) {

					Date locateTimeDate = dateFormat.parse(locateTime);
					SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd HH:mm:ss");
					locateTime = dateFormat1.format(locateTimeDate);
				} else {
					locateTime = "";
				}

				map.put("LocateTime", "" + locateTime);

				map.put("StopTimeSpan", "" + mDevice.getStopTimeSpan());
				map.put("RunStatusName", "" + mDevice.getRunStatusName());
				map.put("TerUseStatuse", "" + mDevice.getTerUseStatuse());
				map.put("Lon", "" + mCarLatlog.longitude);
				map.put("Lat", "" + mCarLatlog.latitude);
				if (isCarLoc) {
					// 是否绘制一键围栏圆形
					if (!isDrawFenceCircle) {
						if (oneKeyFenceOverlay != null) {
							oneKeyFenceOverlay.remove();
							oneKeyFenceOverlay = null;
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
						}
						if (lineOverlay != null) {
							lineOverlay.remove();
							lineOverlay = null;
						}

						mMapUtil.addView(getActivity(), mBaiduMap, mCarLatlog, mCarLatlog, map, false, isMoveCamera);
					} else {
						drawCircle(oneKeyFenceLatLng);
						mMapUtil.addView(getActivity(), mBaiduMap, mCarLatlog, mCarLatlog, map, false, false);
						mMapUtil.moveFenceCamera(mBaiduMap, oneKeyFenceLatLng, mCarLatlog, true, isMoveCamera);
					}

				} else {
					// In phone mode nothing is redrawn; the camera only frames the phone and the
					// device.
					mMapUtil.moveCamera(mBaiduMap, mpoint, mCarLatlog, true, isMoveCamera);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces both fence overlays, the red line from the device to the center and the 300-unit
	 * circle, and marks the fence as shown.
	 */
	public void drawCircle(LatLng latLng) {
		// 绘制一键设置围栏线
		List<LatLng> pointsList = new ArrayList<LatLng>();
		// The connecting line is drawn only when the device position is known, but the circle is
		// always drawn.
		if (mCarLatlog != null) {
			pointsList.add(mCarLatlog);
			pointsList.add(latLng);
			OverlayOptions lineOption = new PolylineOptions().width(4).color(0xffff0000).points(pointsList);
			// 删除一键围栏线覆盖物
			if (lineOverlay != null) {
				lineOverlay.remove();
				lineOverlay = null;
			}
			lineOverlay = mBaiduMap.addOverlay(lineOption);
		}

		// 添加围栏圆
		OverlayOptions circleOptions = new CircleOptions().radius(300).center(latLng).stroke(new Stroke(1, 0x504e6f87)).fillColor(Color.argb(80, 255, 0, 0)).zIndex(7).stroke(new Stroke(2, 0xffff0000));
		isDrawFenceCircle = true;
		// 删除一键围栏覆盖物圆
		if (oneKeyFenceOverlay != null) {
			oneKeyFenceOverlay.remove();
			oneKeyFenceOverlay = null;
		}
		// Keeping the overlay handle lets later redraws and deletes remove exactly this circle.
		oneKeyFenceOverlay = mBaiduMap.addOverlay(circleOptions);
	}

	/**
	 * One task class handles all four request codes. doInBackground makes the network call off the
	 * UI thread and returns its result, and onPostExecute casts that result by type and updates
	 * the map on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<String, String, Object> {

		private int type;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A single loading dialog is shared by every task; it is created lazily and shown only
			// while the fragment is visible.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity());
			}
			if (MainLocationServerFragment.this.isVisible()) {
				loadingDialog.show();
			}

		}

		@Override
		protected Object doInBackground(String... params) {
			if (DEVICE_POSTION_AND_SHOW_WINDOW == type) {
				mDevice = mBaiduMapBiz.getPositionMessage(mHttpUtil);
				// The device position is written into the static mCarLatlog here, on the
				// background thread, before onPostExecute reads it in positionAndShowWindow; a
				// failed fetch keeps the last known position.
				if (mDevice != null) {
					mCarLatlog = new LatLng(mDevice.getLat(), mDevice.getLon());
				}
			} else if (SEARCH_ONE_KEY_FENCE == type) {
				// Returns the list of fences; onPostExecute uses only the first one.
				return mBaiduMapBiz.getFenceMessage(mHttpUtil, true);
			} else if (CREATE_ONE_KEY_FENCE == type) {
				// The create request sends the device position read at this moment as the fence
				// center.
				return mBaiduMapBiz.setOneKeyFence(mHttpUtil, mCarLatlog);
			} else if (DELETE_ONE_KEY_FENCE == type) {
				return mBaiduMapBiz.deleteOneKeyFence(mHttpUtil, oneKeyFenceId);
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (mBaiduMap != null) {
					if (DEVICE_POSTION_AND_SHOW_WINDOW == type) {
						positionAndShowWindow();
					} else if (SEARCH_ONE_KEY_FENCE == type) {
						// An empty list means no fence exists, and it clears the fence flag.
						List<TerFence> list = (List<TerFence>) result;
						if (list.size() != 0) {
							TerFence terFence = list.get(0);
							// Only the first ";"-separated part is used, and it holds longitude
							// then latitude. For example, "116.40,39.91" gives LatLng(39.91,
							// 116.40).
							String[] region = terFence.getBaiduLatLngRadius().split(";");
							oneKeyFenceId = terFence.getFenceId();
							String pt[] = region[0].split(",");
							oneKeyFenceLatLng = new LatLng(Double.parseDouble(pt[1]), Double.parseDouble(pt[0]));
							drawCircle(oneKeyFenceLatLng);
							mMapUtil.moveFenceCamera(mBaiduMap, oneKeyFenceLatLng, mCarLatlog, true, true);
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_light_blue));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_light_blue));
						} else {
							// 没有一键围栏
							isDrawFenceCircle = false;
						}

					} else if (CREATE_ONE_KEY_FENCE == type) {
						// When creation succeeds, the response's extra data holds the new fence
						// id, and the circle is centred on the device.
						HttpResult hr = (HttpResult) result;
						boolean isSuccess = hr.getIsSuccess();
						if (isSuccess) {
							MyToast.makeText("一键围栏设置成功");
							oneKeyFenceId = hr.getExtraData();
							oneKeyFenceLatLng = mCarLatlog;
							drawCircle(mCarLatlog);
							mMapUtil.moveFenceCamera(mBaiduMap, mCarLatlog, mCarLatlog, true, true);
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_light_blue));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_light_blue));
						} else {
							MyToast.makeText(hr.getMsg());
						}
					} else if (DELETE_ONE_KEY_FENCE == type) {
						// A successful delete removes both overlays and the fence flag, and greys
						// the label, so the next click offers creation.
						HttpResult hr = (HttpResult) result;
						boolean isSuccess = hr.getIsSuccess();
						if (isSuccess) {
							MyToast.makeText("一键围栏删除成功");
							if (oneKeyFenceOverlay != null) {
								oneKeyFenceOverlay.remove();
								oneKeyFenceOverlay = null;
							}
							if (lineOverlay != null) {
								lineOverlay.remove();
								lineOverlay = null;
							}

							isDrawFenceCircle = false;
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
						} else {
							MyToast.makeText(hr.getMsg());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every request code, even when the try block above threw.
			loadingDialog.dismiss();
		}
	}

	// 百度范地图：获取精准定位信息
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// Fixes are dropped until the 2000 ms start delay from onCreateView has passed.
				if (isPositionStart) {
					if (location == null || mMapView == null) {
						MyToast.makeText(getResources().getString(R.string.location_error));
					} else {
						MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(100)

								.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
						mBaiduMap.setMyLocationData(locData);
						mpoint = new LatLng(location.getLatitude(), location.getLongitude());
						// The reverse-geocode result comes back through onGetReverseGeoCodeResult,
						// which stores the city.
						mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mpoint));
						if (MainLocationServerFragment.this.isVisible()) {
							// Each fix also refreshes the device while the fragment is visible.
							// With the 15000 ms scan span set in Positioning, that gives a
							// periodic refresh.
							new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW).execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 百度范地图：打开百度地图客户端
	public void openBaiduMapApp() {
		try {

			// The intent URI asks for a driving route from the phone position to the device
			// position, with the geocoded city as the region. Intent.getIntent parses it and
			// throws URISyntaxException if the URI is malformed.
			Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + mpoint.latitude + "," + mpoint.longitude + "|name:我的位置&destination=" + mCarLatlog.latitude + "," + mCarLatlog.longitude
					+ "&mode=driving&region=" + cityName + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			// The route is launched only when the map app's package is installed; otherwise a
			// dialog offers to open its download page in a browser.
			if (isAppInstalled(getActivity(), "com.baidu.BaiduMap") == true) {
				startActivity(intent); // 启动调用
				getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				Log.e("GasStation", "百度地图客户端已经安装");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("本操作需要安装地图app,您尚未安装百度地图app或app版本过低，请安装新版本百度地图？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("http://map.baidu.com/zt/client/index/"); // 百度地图官方下载地址
						viewWebIntent.setData(uri);
						startActivity(viewWebIntent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}

	// 百度范地图：判断某个应用是否安装
	public boolean isAppInstalled(Context context, String packageName) {
		// Collects the names of every installed package and checks whether the given name is among
		// them.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();

		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	// 百度地图API 定位
	public void Positioning() {
		mBaiduMap.setMyLocationEnabled(true);
		// The client and its listener are set up only once. Later calls stop the running client
		// and restart it with fresh options, which triggers a new round of fixes.
		if (mLocClient == null) {
			mLocClient = new LocationClient(getActivity());
			mLocClient.registerLocationListener(myListener);
		} else {
			mLocClient.stop();
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the map's own coordinate system, so fixes can be drawn without
		// conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The client requests a fix every 15000 ms.
		option.setScanSpan(15000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Only an error-free result updates cityName; a failed lookup keeps the previous city.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			ReverseGeoCodeResult.AddressDetail detail = result.getAddressDetail();
			cityName = detail.city;
		}
	}

}
