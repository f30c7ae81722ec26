package com.melrevel.posonline.baidu.view.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.parse.MapPositionMessageParse;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The real-time location tab of the main screen, against the platform stand-in (demo's devices). */
@RunWith(RobolectricTestRunner.class)
public class LocationTabTest {
	/**
	 * Set by openTab; map, overlay, marker and windowText all depend on openTab having run first.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private BaiduMap map;

	@Before
	public void setUp() {
		PlatformServer.ensureStarted();
		PlatformServer.reset();
	}

	/** Logged in as demo with the device chosen, the main screen started and its location tab opened. */
	private void openTab(int terId, String terName, String imei) {
		Context app = RuntimeEnvironment.getApplication();
		// All preferences are written before MainActivity is built, so they are in place when it
		// starts.
		SPUtils.putBoolean(app, "IS_RUN_YIN_DAO_PAGE", false);
		MyApplication.userName = "demo";
		MyApplication.passWord = "123456";
		MyApplication.userId = "1001";
		MyApplication.terId = terId;
		MyApplication.terName = terName;
		MyApplication.imeiNumber = imei;
		SPUtils.putString(app, "account", "demo");
		SPUtils.putString(app, "TER_ID", terId + "");
		SPUtils.putString(app, "TER_NAME", terName);
		SPUtils.putString(app, "IMEI_NUMBER", imei);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.rl_main_location_server).performClick();
		map = ((MapView) activity.findViewById(R.id.mv_baidu_map)).getMap();
		// The marker and the info window come from an asynchronous position request, hence the
		// wait before any test reads them.
		Wait.until("device marker and info window", () -> marker() != null && map.getInfoWindow() != null);
	}

	/**
	 * Returns the options of the first overlay whose options are of the given type, or null.
	 */
	private <T> T overlay(Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o.getOptions())) {
				return type.cast(o.getOptions());
			}
		}
		return null;
	}

	private MarkerOptions marker() {
		for (Overlay o : map.getOverlays()) {
			// Checks the overlay class rather than its options, unlike overlay.
			if (o instanceof Marker) {
				return (MarkerOptions) o.getOptions();
			}
		}
		return null;
	}

	private String windowText(int id) {
		// The info window is built from a view, so its text is read from that view's TextViews.
		View window = map.getInfoWindow().getBitmapDescriptor().getView();
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Past the two-second start delay (main looper clock) and the buttons' two-second throttle (wall clock). */
	private void later() throws InterruptedException {
		// idleFor moves only the looper's virtual clock and sleep moves only real time, so both
		// are needed to get past the start delay and the throttle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(2100);
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8090/api/" + path).openStream()) {
			// The \A delimiter makes the whole body one token; Scanner.next throws
			// NoSuchElementException on an empty body.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/**
	 * The one-key fence is the one named after the device's IMEI; the inner Fence object is
	 * returned, or null when there is none.
	 */
	private static JSONObject oneKeyFence(int terId, String imei) throws Exception {
		JSONArray fences = new JSONArray(get("TerFence/GetListByTerId?terid=" + terId));
		for (int i = 0; i < fences.length(); i++) {
			JSONObject fence = fences.getJSONObject(i).getJSONObject("Fence");
			if (imei.equals(fence.getString("Name"))) {
				return fence;
			}
		}
		return null;
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	private static String toast() {
		// Throws NullPointerException if no toast has been shown.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void tabShowsDeviceWithInfoWindowAndItsOneKeyFence() throws Exception {
		openTab(1, "粤B10001", "868120000000001");
		// The device position is fetched straight from the server, so the marker can be compared
		// with what the app was sent.
		JSONObject device = new JSONObject(get("ter/GetTerLocation?id=1"));
		LatLng at = marker().getPosition();
		assertEquals(device.getDouble("BLatitude"), at.latitude, 1e-9);
		assertEquals(device.getDouble("BLongitude"), at.longitude, 1e-9);
		assertAt(at, map.getInfoWindow().getPosition());
		assertTrue(windowText(R.id.tv2_map_item), windowText(R.id.tv2_map_item).contains("粤B10001"));
		assertTrue(windowText(R.id.tv2_map_item).contains("868120000000001"));
		String address = windowText(R.id.tv_map_item);
		// The address must carry its prefix and a latitude part, and must not contain raw quote
		// characters.
		assertTrue(address, address.startsWith("地址：") && address.contains("北纬") && !address.contains("\""));
		assertEquals("定位方式：GPS", windowText(R.id.tv5_map_item));
		assertEquals("设备状态：" + device.getString("RunStatusName"), windowText(R.id.tv_left_three));
		// The speed is shown as a float, so a Speed of 36 appears as "36.0km/h".
		assertTrue(windowText(R.id.tv_speed).startsWith("速度：" + (float) device.getDouble("Speed") + "km/h"));

		// the seed's one-key fence of this device (named after its IMEI) is found on opening
		Wait.until("one-key fence drawn", () -> overlay(CircleOptions.class) != null);
		CircleOptions circle = overlay(CircleOptions.class);
		// The seed's fence for device 1 is centred at 22.6280, 114.0365 with a 300 m radius.
		assertAt(new LatLng(22.6280, 114.0365), circle.getCenter());
		assertEquals(300, circle.getRadius());

		// map tools: traffic, satellite, 3D overlook, zoom in to its bound
		click(R.id.rl_lukuang);
		assertTrue(map.isTrafficEnabled());
		click(R.id.rl_weixingtu);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(R.id.rl_threed_fushi);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		assertEquals(-180f, map.getMapStatus().overlook, 0f);
		// 25 presses is more than enough to pass the highest zoom level, so the last press must
		// show the already-at-maximum toast.
		for (int i = 0; i < 25; i++) {
			click(R.id.rl_zoomin);
		}
		assertEquals("已经放至最大！", toast());
	}

	@Test
	public void oneKeyFenceCreatedThenDeleted() throws Exception {
		openTab(2, "粤B10002", "868120000000002");
		LatLng car = marker().getPosition();
		// Device 2 has no one-key fence in the seed data, so the button creates one.
		assertNull(overlay(CircleOptions.class));

		click(R.id.rl_yijianweilan);
		Wait.until("one-key fence circle", () -> overlay(CircleOptions.class) != null);
		assertAt(car, overlay(CircleOptions.class).getCenter());
		assertEquals(300, overlay(CircleOptions.class).getRadius());
		assertNotNull(overlay(PolylineOptions.class));
		assertEquals(activity.getResources().getColor(R.color.main_light_blue),
				((TextView) activity.findViewById(R.id.esiv_one_key_fence_text)).getCurrentTextColor());
		JSONObject fence = oneKeyFence(2, "868120000000002");
		assertNotNull(fence);
		// The region is stored as longitude,latitude;radius; a car at 22.63, 114.04 would give
		// "114.04,22.63;300".
		assertEquals(car.longitude + "," + car.latitude + ";300", fence.getString("BRegion"));

		// Without this wait the second press would fall inside the throttle and be ignored.
		later();
		click(R.id.rl_yijianweilan);
		// With a fence present, the button asks for confirmation before deleting.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until("one-key fence removed", () -> overlay(CircleOptions.class) == null);
		assertNull(overlay(PolylineOptions.class));
		assertNull(oneKeyFence(2, "868120000000002"));
		assertEquals(activity.getResources().getColor(R.color.main_graw),
				((TextView) activity.findViewById(R.id.esiv_one_key_fence_text)).getCurrentTextColor());
	}

	@Test
	public void navigationOpensBaiduMapAppOrItsDownloadPage() throws Exception {
		openTab(1, "粤B10001", "868120000000001");
		LatLng car = marker().getPosition();
		click(R.id.rl_more_gongneng);
		click(R.id.rl_zhuiche_daohang);
		// With no phone location yet, navigation is refused with this toast.
		assertEquals(activity.getString(R.string.location_null_gps), toast());

		// Gets past the throttle so the next presses of the more menu are handled.
		later();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.55);
		fix.setLongitude(114.06);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// The GPS fix reaches the map as its my-location data once the posted work runs.
		Wait.until("my location on the map", () -> map.getMyLocationData() != null);
		assertEquals(22.55, map.getMyLocationData().getLatitude(), 1e-9);

		// without the Baidu Map app: its download page is offered
		click(R.id.rl_more_gongneng);
		click(R.id.rl_zhuiche_daohang);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no map app package installed, a dialog offers its download page instead of
		// navigating.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("百度地图app"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://map.baidu.com/zt/client/index/", download.getDataString());

		// with it installed: its direction intent from the phone to the device
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		baiduMap.applicationInfo = new ApplicationInfo();
		baiduMap.applicationInfo.packageName = "com.baidu.BaiduMap";
		// Once the package is installed, the PackageManager shadow reports it, so the app takes
		// the navigation branch.
		shadowOf(activity.getPackageManager()).installPackage(baiduMap);
		click(R.id.rl_more_gongneng);
		click(R.id.rl_zhuiche_daohang);
		Intent navigate = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navigate.getPackage());
		String uri = navigate.getDataString();
		// Origin is the phone fix at 22.55, 114.06; destination is the car's latitude and
		// longitude; the mode is driving.
		assertTrue(uri, uri.startsWith("bdapp://map/direction?origin=latlng:22.55,114.06|name:我的位置&destination="
				+ car.latitude + "," + car.longitude + "&mode=driving"));
	}

	@Test
	public void positionWithEmptySpeedKeepsItsOtherFieldsAndAnUnknownDeviceIsNone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		JSONObject position = new JSONObject(get("ter/GetTerLocation?id=6"));
		// An empty Speed string must not stop the parser from filling the other fields.
		position.put("Speed", "");
		Device device = MapPositionMessageParse.parsePositionDeviceJson(position.toString(), app);
		assertEquals(6, device.getTerId());
		assertEquals("粤B10006", device.getTerName());
		assertEquals(position.getString("RunStatusName"), device.getRunStatusName());
		assertEquals(position.getString("LocateTime"), device.getLocateTime());
		// the platform answers {} for an id it does not know: no device, not one at 0,0
		assertNull(MapPositionMessageParse.parsePositionDeviceJson(get("ter/GetTerLocation?id=99"), app));
	}

	@Test
	public void destroyedTabLeavesNoViewInStaticFields() throws Exception {
		openTab(1, "粤B10001", "868120000000001");
		// The location tab's fragment is tagged fragment2; its title view is registered in
		// MyApplication.tvList while it is alive.
		View title = activity.getSupportFragmentManager().findFragmentByTag("fragment2").getView().findViewById(R.id.tv_title);
		assertTrue(MyApplication.tvList.contains(title));
		// Destroying the activity must take the title out of the shared list and null the
		// fragment's static view fields.
		controller.pause().stop().destroy();
		assertFalse(MyApplication.tvList.contains(title));
		assertNull(MainLocationServerFragment.rl_zhuiche_daohang);
		assertNull(MainLocationServerFragment.rl_yijianweilan);
	}
}
