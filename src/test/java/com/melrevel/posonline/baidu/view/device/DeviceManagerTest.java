/*
 * Runs the main screen under Robolectric against the local platform server, reset before each
 * test, and clicks the device tab's switch, command and parameter rows in a laid-out list. Each
 * result is checked three ways: the toast text, the server's own state read over HTTP (order
 * values and its log of sent orders), and the recent-operations entries in MyApplication.homeList
 * and the home tab tiles. open waits for the order list to load. start alone is used where the
 * first load must be controlled.
 */
package com.melrevel.posonline.baidu.view.device;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.util.Md5Utils;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device tab: switches, commands and parameters sent to the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	/**
	 * Kept so a test can pause, stop and destroy the screen.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Root view of the fragment tagged fragment3; row lookups search its list.
	 */
	private View tab;

	@Before
	public void setUp() {
		PlatformServer.ensureStarted();
		// Puts orders back to their seed values, so each test starts from the same switch states
		// and parameters.
		PlatformServer.reset();
		MyApplication.userName = "demo";
		MyApplication.passWord = "123456";
		MyApplication.userId = "1001";
		// Recent operations are static and would carry over between tests; recent() searches this
		// list.
		MyApplication.homeList.clear();
	}

	/** Starts the main screen on device terId, opens its device tab and waits for the order list. */
	private void open(int terId) {
		start(terId);
		// The 断油电 row appearing shows that the device's order list has loaded.
		Wait.until("switches listed", () -> row("断油电") != null);
	}

	/** Starts the main screen on device terId and opens its device tab. */
	private void start(int terId) {
		Application app = RuntimeEnvironment.getApplication();
		SPUtils.putBoolean(app, "IS_RUN_YIN_DAO_PAGE", false);
		SPUtils.putString(app, "TER_ID", "" + terId);
		// The number is padded to two digits: terId 1 gives 868120000000001 and 粤B10001, terId 11
		// gives 868120000000011 and 粤B10011.
		SPUtils.putString(app, "IMEI_NUMBER", String.format("8681200000000%02d", terId));
		SPUtils.putString(app, "TER_NAME", String.format("粤B100%02d", terId));
		// The static terId is set alongside the stored TER_ID.
		MyApplication.terId = terId;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The tab's fragment is read right after the click that adds it.
		main.findViewById(R.id.rl_main_shebei_guanli).performClick();
		tab = main.getSupportFragmentManager().findFragmentByTag("fragment3").getView();
	}

	/** The home tab's recent-operations tile of an order, or null. */
	private ImageMoreCircle tile(String code) {
		GridView gv = (GridView) main.findViewById(R.id.gv_zuijin_caozuo);
		// Tiles without an order are skipped, and the first tile whose order code matches is
		// returned.
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			ImageMoreCircle imc = (ImageMoreCircle) gv.getAdapter().getItem(i);
			if (imc.getData().getOrder() != null && imc.getData().getOrder().OrderCode.equals(code)) {
				return imc;
			}
		}
		return null;
	}

	/** The list row whose description is desc, after a layout pass. */
	private View row(String desc) {
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		// A manual measure and layout at 480 by 1600 pixels creates the child rows; rows below
		// that height are not children and so cannot be found.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_desc);
			if (tv != null && desc.equals(tv.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8090/" + path).openStream()) {
			// The \A delimiter makes next() return the whole body as one token, and an empty body
			// makes next() throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The stand-in's current value of an order of device 1. */
	private static String value(String code) throws Exception {
		// Only device 1's orders are read; the first matching OrderValue is returned, or null.
		JSONArray arr = new JSONArray(get("api/order/getlist?terid=1&account=demo&password=" + Md5Utils.encode("123456")));
		for (int i = 0; i < arr.length(); i++) {
			if (arr.getJSONObject(i).getString("OrderCode").equals(code)) {
				return arr.getJSONObject(i).getString("OrderValue");
			}
		}
		return null;
	}

	private static String sent() throws Exception {
		return get("admin/sent");
	}

	private static String toast() {
		// Only the latest toast is read; an earlier toast from the same step is not seen.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static HomeIcon recent(int type, String code) {
		for (HomeIcon icon : MyApplication.homeList) {
			// In these tests type 100 marks switches, 101 commands and 102 parameters, matched
			// together with the order code.
			if (icon.getTypeID() == type && icon.getOrder().OrderCode.equals(code)) {
				return icon;
			}
		}
		return null;
	}

	@Test
	public void switchSendsAndRefusedSwitchFlipsBack() throws Exception {
		open(1);
		CheckBox cb = (CheckBox) row("断油电").findViewById(R.id.cb_onoff);
		assertFalse(cb.isChecked());
		cb.performClick();
		// The homeList entry appears once the platform has answered, so it signals that the send
		// finished.
		Wait.until("switch answered", () -> recent(100, "1001") != null);
		assertTrue(cb.isChecked());
		// The server now holds 1 for the switch, matching the checked box.
		assertEquals("1", value("1001"));
		assertEquals("设置成功", toast());
		assertEquals("1", recent(100, "1001").getOrder().OrderValue);

		// The recent-operations tile on the home tab toggles it back, and the device tab follows.
		tile("1001").performClick();
		Wait.until("switched off from the home tab", () -> "0".equals(value("1001")));
		Wait.until("device tab follows", () -> row("断油电") != null
				&& !((CheckBox) row("断油电").findViewById(R.id.cb_onoff)).isChecked());

		// Device 11 is offline: the platform refuses and the switch goes back.
		open(11);
		final CheckBox cb2 = (CheckBox) row("设防").findViewById(R.id.cb_onoff);
		assertTrue(cb2.isChecked());
		cb2.performClick();
		Wait.until("switch flipped back", () -> cb2.isChecked());
		assertEquals("设备不在线，指令发送失败", toast());
	}

	@Test
	public void listViewIsToldOfEachLoadAndAClosedScreenIsNotRefreshed() throws Exception {
		// The tab's first load finishes on its worker thread before the main thread takes the result.
		List<Runnable> loads = new ArrayList<Runnable>();
		// Background work is collected instead of run, so the first load can be run later on a
		// separate thread.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		start(1);
		// Later loads run normally again.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The collected load runs on its own thread, as a real worker would, and is joined before
		// the list is checked.
		Thread worker = new Thread(() -> loads.forEach(Runnable::run));
		worker.start();
		worker.join();
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		// ListView.getCount returns the count the adapter last reported to it, so equal counts
		// show that the list was told of this load.
		assertEquals("rows the list view was told of", lv.getAdapter().getCount(), lv.getCount());
		Wait.until("switches listed", () -> row("断油电") != null);

		// A device picked in the device list after the main screen was closed refreshes nothing.
		controller.pause().stop().destroy();
		// Static entry point called after the screen is destroyed; the test passes as long as this
		// call and the following looper pass do not throw.
		MainDeviceManagerFragment.MainInterface();
		// An always-true condition runs the main looper once, so anything MainInterface posted is
		// executed.
		Wait.until("idle", () -> true);
	}

	@Test
	public void commandIsConfirmedSentAndKeptAmongRecentOperations() throws Exception {
		open(1);
		// ll_order switches the list to commands before the command row is searched.
		tab.findViewById(R.id.ll_order).performClick();
		row("立即定位").findViewById(R.id.btn_order).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认立即定位吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("command sent", () -> recent(101, "1101") != null);
		assertEquals("指令已发送", toast());
		assertEquals("立即定位", tile("1101").getData().getBodyText());
		// The server's log of sent orders; its last entry is this command, sent with a null
		// OrderValue.
		JSONArray log = new JSONArray(sent());
		JSONObject last = log.getJSONObject(log.length() - 1);
		assertEquals("1101", last.getString("OrderCode"));
		assertTrue(last.isNull("OrderValue"));

		// The terminal's parameters: sent once, then, after a pull to refresh, shown with "query again".
		row("查询终端参数").findViewById(R.id.btn_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("query sent", () -> recent(101, "1103") != null);
		final SwipeRefreshLayout srl = (SwipeRefreshLayout) tab.findViewById(R.id.srf_refresh);
		long t = SystemClock.uptimeMillis();
		// A drag down from y 10 to y 900 within 50 ms starts the refresh.
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		assertTrue(srl.isRefreshing());
		Wait.until("list reloaded", () -> !srl.isRefreshing());
		// After the reload, the same button opens a dialog that shows the parameters, starting
		// with IMEI:, and offers 再次查询 instead of sending at once.
		row("查询终端参数").findViewById(R.id.btn_order).performClick();
		AlertDialog dump = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dump.findViewById(android.R.id.message)).getText().toString().startsWith("IMEI:"));
		assertEquals("再次查询", dump.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void parameterAndTrackingModeAreSaved() throws Exception {
		open(1);
		// ll_setting switches the list to parameters.
		tab.findViewById(R.id.ll_setting).performClick();
		row("上传间隔").performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the allowed range in its help text and the current value, 30.
		assertEquals("上传间隔(秒),10-300", ((TextView) edit.findViewById(R.id.tv_help)).getText().toString());
		EditText et = (EditText) edit.findViewById(R.id.et_msg);
		assertEquals("30", et.getText().toString());
		et.setText("60");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The saved 60 shows both on the server and in the recent-operations entry.
		Wait.until("parameter saved", () -> recent(102, "1050") != null);
		assertEquals("60", value("1050"));
		assertEquals("60", recent(102, "1050").getOrder().OrderValue);

		row("追踪模式").performClick();
		AlertDialog tracking = ShadowAlertDialog.getLatestAlertDialog();
		// The device starts in the saving mode, so the tracking fields stay hidden until
		// rb_tracking is clicked.
		assertTrue(((RadioButton) tracking.findViewById(R.id.rb_saving)).isChecked());
		assertEquals(View.GONE, tracking.findViewById(R.id.ll_tracking).getVisibility());
		((RadioButton) tracking.findViewById(R.id.rb_tracking)).performClick();
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.ll_tracking).getVisibility());
		((EditText) tracking.findViewById(R.id.et_continue)).setText("45");
		tracking.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("tracking mode saved", () -> recent(102, "1072") != null);
		// Tracking mode with 45 in et_continue is stored on the server as 1,0,45.
		assertEquals("1,0,45", value("1072"));
		assertTrue(sent().contains("\"OrderValue\": \"1,0,45\""));
		assertEquals("1,0,45", recent(102, "1072").getOrder().OrderValue);
	}
}
