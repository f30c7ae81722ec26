/*
 * Robolectric tests that drive the fence list, add and modify screens against a PlatformServer
 * started in the same JVM. setUp resets the server and fills the MyApplication statics that log-in
 * and device choice would leave. Each test clicks views and waits with Wait.until for the screens'
 * HTTP work to land. It then checks the result twice: on screen, and by asking the server for the
 * device's fences through the app's own HttpUtil. The last test sends every http request through a
 * proxy on a closed local port, so loads fail and the error path can be checked.
 */
package com.melrevel.posonline.baidu.view.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.util.HttpUtil;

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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fences of the current device: list, add a circle, edit it and delete it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceActivityTest {
	/**
	 * Name given to the fence that the first test creates, then finds in the list, edits and
	 * deletes.
	 */
	private static final String NAME = "仓库";

	@Before
	public void setUp() throws Exception {
		PlatformServer.ensureStarted();
		// Clears what earlier tests left on the server, such as a created fence, so the seed data
		// is back to two fences and the counts in the refusal test hold.
		PlatformServer.reset();
		// The state log-in and device selection leave (demo, device 1), and the device position the
		// location tab has found.
		MyApplication.userName = URLEncoder.encode("demo", "utf-8");
		MyApplication.passWord = "123456";
		MyApplication.userId = "1001";
		MyApplication.terId = 1;
		MyApplication.terName = "粤B10001";
		MyApplication.imeiNumber = "868120000000001";
		// The add screen centres its circle on this static position, which is why the drawn centre
		// below is checked against latitude 22.62.
		MainLocationServerFragment.mCarLatlog = new LatLng(22.62, 114.03);
	}

	@Test
	public void circleFenceIsAddedListedEditedAndDeleted() throws Exception {
		// The home tile starts the list with a plain Intent.
		ActivityController<ElectronicFenceActivity> list = Robolectric.buildActivity(ElectronicFenceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ElectronicFenceActivity.class)).setup();
		// Waiting for a seed row proves the first load has finished before the add button is
		// pressed.
		Wait.until("seed fences listed", () -> row(list.get(), "公司") != null);
		list.get().findViewById(R.id.right_btn).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds the
		// next screen itself from this intent.
		Intent addIntent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(AddFencedActivity.class.getName(), addIntent.getComponent().getClassName());
		// Paused and stopped but not destroyed, so the same controller can later be restarted as
		// if the user came back.
		list.pause().stop();

		ActivityController<AddFencedActivity> add = Robolectric.buildActivity(AddFencedActivity.class, addIntent).setup();
		AddFencedActivity a = add.get();
		// The preview button shows the rl_fence1 form that holds the radius bar, name field and
		// alarm spinner.
		a.findViewById(R.id.bt_preview).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_fence1).getVisibility());
		((SeekBar) a.findViewById(R.id.sp_fence1)).setProgress(4);
		// Progress 4 gives 200 m here and 8 gives 400 m in the edit step below.
		assertEquals("圆形(200米)", text(a, R.id.seek_meter));
		CircleOptions drawn = circle(a);
		assertEquals(200, drawn.getRadius());
		assertEquals(22.62, drawn.getCenter().latitude, 1e-6);
		((EditText) a.findViewById(R.id.ed_fence1)).setText(NAME);
		((Spinner) a.findViewById(R.id.sp_fence)).setSelection(1);
		// The save runs asynchronously, so its result is read from the toast the test waits for
		// next.
		a.findViewById(R.id.save_fence1).performClick();
		Wait.until("created toast", () -> "创建围栏成功".equals(toast()));
		JSONObject f = fence(NAME);
		// Spinner position 1 is stored as AlarmType "1"; the edit step's position 2 is stored as
		// "2".
		assertEquals("1", f.optString("AlarmType"));
		// The stored region ends with the radius after a semicolon; the message argument prints
		// the whole region if the check fails.
		assertTrue(f.getJSONObject("Fence").getString("BRegion"), f.getJSONObject("Fence").getString("BRegion").endsWith(";200"));
		a.findViewById(R.id.tv_return).performClick();
		add.pause().stop().destroy();

		// Back on the list, it reloads and shows the new fence; the ListView is told at once that
		// the list was emptied for the reload.
		list.restart();
		ListView lv = (ListView) list.get().findViewById(R.id.sv_safety);
		// Equal counts show the adapter announced the emptying to the ListView at once rather than
		// leaving it with stale rows.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		list.resume();
		Wait.until("new fence listed", () -> row(list.get(), NAME) != null);
		View r = row(list.get(), NAME);
		assertEquals("进围栏报警", ((TextView) r.findViewById(R.id.tv2_item)).getText().toString());
		assertEquals("圆形", ((TextView) r.findViewById(R.id.tv3_item)).getText().toString());
		// A child's adapter position is its index among the visible children plus the first
		// visible position.
		lv.performItemClick(r, lv.indexOfChild(r) + lv.getFirstVisiblePosition(), 0);
		Intent modIntent = shadowOf(list.get()).getNextStartedActivity();
		list.pause().stop();

		ActivityController<ModifyFenceActivity> mod = Robolectric.buildActivity(ModifyFenceActivity.class, modIntent).setup();
		ModifyFenceActivity m = mod.get();
		// The modify screen draws the stored 200 m circle as soon as it is set up, before the form
		// is opened.
		assertEquals(200, circle(m).getRadius());
		m.findViewById(R.id.bt_preview).performClick();
		assertEquals(NAME, text(m, R.id.ed_fence1));
		// The stored AlarmType comes back as spinner position 1.
		assertEquals(1, ((Spinner) m.findViewById(R.id.sp_fence)).getSelectedItemPosition());
		((SeekBar) m.findViewById(R.id.sp_fence1)).setProgress(8);
		((Spinner) m.findViewById(R.id.sp_fence)).setSelection(2);
		m.findViewById(R.id.save_fence1).performClick();
		Wait.until("saved toast", () -> "保存围栏成功".equals(toast()));
		f = fence(NAME);
		assertEquals("2", f.optString("AlarmType"));
		assertTrue(f.getJSONObject("Fence").getString("BRegion").endsWith(";400"));

		m.findViewById(R.id.bt_delete).performClick();
		// Delete asks for confirmation first; only the positive button removes the fence.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen finishes itself once the delete succeeds, so finishing marks the end of the
		// request.
		Wait.until("deleted and closed", () -> m.isFinishing());
		// The toast is read after the screen has finished, so it stays the last one shown.
		assertEquals("删除围栏成功", toast());
		assertNull(fence(NAME));
		mod.pause().stop().destroy();

		list.restart().resume();
		// Both conditions are needed: the seed row proves the reload ran, and the missing row
		// proves the delete reached the server.
		Wait.until("list reloaded without the fence",
				() -> row(list.get(), "公司") != null && row(list.get(), NAME) == null);
	}

	@Test
	public void saveIsRefusedWithoutCircleOrName() throws Exception {
		AddFencedActivity a = Robolectric.buildActivity(AddFencedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFencedActivity.class)).setup().get();
		// With the form open but no circle drawn, save must stop at the first check.
		a.findViewById(R.id.bt_preview).performClick();
		a.findViewById(R.id.save_fence1).performClick();
		assertEquals("请先绘制围栏", toast());
		((SeekBar) a.findViewById(R.id.sp_fence1)).setProgress(2);
		a.findViewById(R.id.save_fence1).performClick();
		assertEquals("请输入围栏名称", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_fence1).getVisibility());
		// The pause and idle give any request that save might have started time to finish before
		// the fence count is checked.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Two fences means only the seed data is on the server, so neither refused save created
		// anything.
		assertEquals(2, fences().length());
	}

	@Test
	public void addScreenLocatesThePhoneWhileTheDevicePositionIsUnknown() throws Exception {
		// With no device position known, the add screen has to centre on the phone's own location.
		MainLocationServerFragment.mCarLatlog = null;
		AddFencedActivity a = Robolectric.buildActivity(AddFencedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFencedActivity.class)).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.55);
		fix.setLongitude(114.06);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to listeners registered on it; the idle that
		// follows runs whatever they post to the main thread.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LatLng centre = ((MapView) a.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
		assertEquals(22.55, centre.latitude, 1e-9);
		assertEquals(114.06, centre.longitude, 1e-9);
		// and no fence request went out on opening
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No toast at all means nothing was requested when the screen opened.
		assertNull(toast());
	}

	@Test
	public void failedLoadIsReportedNotShownAsAnEmptyList() throws Exception {
		// The default selector is JVM-wide, so it is saved here and restored in finally to keep
		// the other tests online.
		ProxySelector saved = ProxySelector.getDefault();
		// The platform out of reach: each HTTP request goes through a proxy on a closed port.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList("http".equals(uri.getScheme())
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			// Left empty on purpose: the failure only needs to reach the app as an IOException.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			ElectronicFenceActivity a = Robolectric.buildActivity(ElectronicFenceActivity.class).setup().get();
			// tv_ele is hidden when the load ends, whether it succeeded or not, so the wait works
			// for the failure case.
			Wait.until("load ended", () -> a.findViewById(R.id.tv_ele).getVisibility() == View.GONE);
			// The network error toast, rather than a silently empty list, is what this test
			// requires.
			assertEquals("网络异常，请检查网络", toast());
		} finally {
			ProxySelector.setDefault(saved);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when no toast has been shown yet in this test.
	 */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The one circle drawn on the screen's map. */
	private static CircleOptions circle(android.app.Activity a) {
		CircleOptions found = null;
		for (Overlay o : ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays()) {
			if (o.getOptions() instanceof CircleOptions) {
				assertNull("one circle only", found);
				found = (CircleOptions) o.getOptions();
			}
		}
		assertFalse("a circle is drawn", found == null);
		return found;
	}

	/** The list row whose name is shown as given, or null. */
	private static View row(ElectronicFenceActivity a, String name) {
		// Runs pending main-thread work first so that list updates posted by a finished load are
		// applied before the rows are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.findViewById(R.id.sv_safety);
		// Only attached children are searched, so a row scrolled out of view counts as absent.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			if (name.equals(((TextView) r.findViewById(R.id.tv1_item)).getText().toString())) {
				return r;
			}
		}
		return null;
	}

	/** Device 1's fences as the stand-in holds them. */
	private static JSONArray fences() throws Exception {
		return new JSONArray(new HttpUtil(RuntimeEnvironment.getApplication())
				.executeVolley("get", "TerFence/GetListByTerId?terid=1", null));
	}

	/**
	 * Returns the first fence whose Fence.Name equals name, or null when there is none.
	 */
	private static JSONObject fence(String name) throws Exception {
		JSONArray all = fences();
		for (int i = 0; i < all.length(); i++) {
			if (name.equals(all.getJSONObject(i).getJSONObject("Fence").getString("Name"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}
}
