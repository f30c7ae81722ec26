/*
 * Robolectric tests for the device list screens, DevicelistActivity and DeviceListActivity4, run
 * against the shared PlatformServer. Each test first sets a logged-in user in MyApplication's
 * static fields and in SPUtils, then opens a list and waits until a page has loaded. It acts on
 * rows by adapter position, which is offset by the header rows, and checks the Device items in the
 * adapter, the stored TER_ID, TER_NAME and IMEI_NUMBER and the MyApplication fields. Network
 * answers arrive asynchronously, so tests wait with Wait.until or idle the main looper before
 * asserting.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Before
	public void setUp() {
		// The server must be running before it is reset, and the reset gives every test the same
		// starting data, so a follow made in one test is not seen by the next.
		PlatformServer.ensureStarted();
		PlatformServer.reset();
		logIn("demo", "123456", "1001");
	}

	/**
	 * Both "account" and "cn_account" get the same value. The agent tests call this again after
	 * setUp, so the later values replace the demo login.
	 */
	private void logIn(String account, String password, String userId) {
		MyApplication.userName = account;
		MyApplication.passWord = password;
		MyApplication.userId = userId;
		SPUtils.putString(RuntimeEnvironment.getApplication(), "account", account);
		SPUtils.putString(RuntimeEnvironment.getApplication(), "cn_account", account);
	}

	/** The devices the list holds, in order (header and footer rows left out). */
	private static List<Device> devices(ListView lv) {
		// With header or footer views the adapter is a HeaderViewListAdapter, and its count
		// includes those rows. For example, one header, 15 devices and a footer give a count of
		// 17, but only the 15 Device items are kept.
		ListAdapter adapter = lv.getAdapter();
		List<Device> out = new ArrayList<Device>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Device) {
				out.add((Device) adapter.getItem(i));
			}
		}
		return out;
	}

	/**
	 * Returns terIds in list order, so tests can compare both which devices are shown and their
	 * order.
	 */
	private static List<Integer> ids(ListView lv) {
		List<Integer> out = new ArrayList<Integer>();
		for (Device d : devices(lv)) {
			out.add(d.getTerId());
		}
		return out;
	}

	/** The row view of a device, laid out on screen. */
	private static View row(ListView lv, int index) {
		// Adds the header count to get the ListView position. Scrolling there and idling 50 ms
		// makes the row laid out. getChildAt takes an index among visible children, so the first
		// visible position is subtracted: header 1 and index 14 give position 15, which is child 3
		// if position 12 is shown first.
		int position = lv.getHeaderViewsCount() + index;
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void clickRow(ListView lv, int index) {
		int position = lv.getHeaderViewsCount() + index;
		// The item-click listener receives the position including headers, just as a real tap
		// would deliver it.
		lv.performItemClick(row(lv, index), position, lv.getItemIdAtPosition(position));
	}

	private static DevicelistActivity startList(Intent intent) {
		// setup() runs the activity through create, start and resume, which starts the first page
		// request. The wait returns once at least one device has arrived.
		final DevicelistActivity a = Robolectric.buildActivity(DevicelistActivity.class, intent).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		Wait.until("first page", () -> devices(lv).size() > 0);
		return a;
	}

	private static DevicelistActivity startList() {
		return startList(new Intent(RuntimeEnvironment.getApplication(), DevicelistActivity.class));
	}

	@Test
	public void choosingADeviceFromTheMainScreenMakesItCurrent() {
		// These values are stored before MainActivity is built, so it starts with device 1 as the
		// current device.
		SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "IS_RUN_YIN_DAO_PAGE", false);
		SPUtils.putString(RuntimeEnvironment.getApplication(), "TER_ID", "1");
		SPUtils.putString(RuntimeEnvironment.getApplication(), "TER_NAME", "粤B10001");
		SPUtils.putString(RuntimeEnvironment.getApplication(), "IMEI_NUMBER", "868120000000001");
		// Cleared so that the final loop checks only the titles registered by this MainActivity.
		MyApplication.tvList.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iconfont_device_list).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DevicelistActivity.class.getName(), started.getComponent().getClassName());

		DevicelistActivity list = startList(started);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The first page holds 15 devices, and index 4 is the fifth of them.
		assertEquals(15, devices(lv).size());
		Device chosen = devices(lv).get(4);
		clickRow(lv, 4);

		assertTrue(list.isFinishing());
		assertEquals(chosen.getTerId() + "", SPUtils.getString(list, "TER_ID", ""));
		assertEquals(chosen.getTerName(), SPUtils.getString(list, "TER_NAME", ""));
		assertEquals(chosen.getImeiNo(), SPUtils.getString(list, "IMEI_NUMBER", ""));
		assertEquals(chosen.getTerId(), MyApplication.terId);
		assertEquals(chosen.getTerName(), MyApplication.terName);
		// Idling lets queued main-thread work run before MainActivity's label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("当前设备：" + chosen.getTerName(),
				((TextView) main.findViewById(R.id.tv_device_name)).getText().toString());
		for (TextView title : MyApplication.tvList) {
			assertTrue(title.getText().toString().endsWith(chosen.getTerName()));
		}
	}

	@Test
	public void aTapOverTheHiddenBackViewOfAClosedRowChoosesTheDevice() throws Exception {
		DevicelistActivity list = startList();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		Device third = devices(lv).get(2);
		View r = row(lv, 2);
		TextView attention = (TextView) r.findViewById(R.id.tv_attention);
		View back = r.findViewById(R.id.slide_id_right_back_view);
		// The touch lands on the centre of the attention button inside the back view that sits
		// behind the row. x adds the back view's left, the button's left within it and half the
		// button's width; y is the middle of the row in ListView coordinates. The row is closed,
		// so the tap must choose the device and not follow it.
		float x = back.getLeft() + attention.getLeft() + attention.getWidth() / 2f;
		float y = r.getTop() + r.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		lv.dispatchTouchEvent(down);
		lv.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(list.isFinishing());
		assertEquals("3", SPUtils.getString(list, "TER_ID", ""));
		// The sleep lets a background answer arrive, and idle() then delivers it, so the checks
		// below would see a follow had one been sent.
		Thread.sleep(500); // a follow request, had one started, has its answer by now
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, third.getFollow());
		assertEquals("关注", attention.getText().toString());
	}

	@Test
	public void searchAndFilterGiveMatchingDevicesOnly() {
		DevicelistActivity a = startList();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		((EditText) a.findViewById(R.id.et_search)).setText("10003");
		// A search for "10003" must leave only device 3.
		a.findViewById(R.id.rl_search).performClick();
		Wait.until("search result", () -> ids(lv).equals(Arrays.asList(3)));

		a.findViewById(R.id.rl_stop).performClick();
		// The stopped filter holds devices 6 to 10, in ascending order.
		Wait.until("stopped devices", () -> ids(lv).equals(Arrays.asList(6, 7, 8, 9, 10)));
		assertEquals("静止", ((TextView) row(lv, 0).findViewById(R.id.tv_type)).getText().toString());

		sortBy(a, 2); // 数据更新时间排序, newest first
		// The time sort keeps the same five devices but changes their order; the name sort then
		// brings back 6 to 10.
		Wait.until("time sort", () -> ids(lv).size() == 5 && !ids(lv).equals(Arrays.asList(6, 7, 8, 9, 10)));
		sortBy(a, 1); // 设备名称排序 comes back ascending
		Wait.until("name sort after time sort", () -> ids(lv).equals(Arrays.asList(6, 7, 8, 9, 10)));
	}

	private static void sortBy(DevicelistActivity a, int position) {
		a.findViewById(R.id.rl_sort).performClick();
		// The sort button opens a popup whose content is a ListView. The latest popup window is
		// that one, and positions 1 and 2 are the name and time sorts.
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.performItemClick(null, position, position);
	}

	@Test
	public void followThenUnfollowChangesTheRowAndTheFollowedFilter() {
		final DevicelistActivity a = startList();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		final TextView attention = (TextView) row(lv, 0).findViewById(R.id.tv_attention);
		assertEquals("关注", attention.getText().toString());
		attention.performClick();
		Wait.until("followed", () -> "取消关注".equals(attention.getText().toString()));

		a.findViewById(R.id.rl_attention).performClick();
		// After following device 1, the followed filter gives [1, 2], so device 2 is already
		// followed in the reset data.
		Wait.until("followed filter", () -> ids(lv).equals(Arrays.asList(1, 2)));

		final TextView again = (TextView) row(lv, 0).findViewById(R.id.tv_attention);
		assertEquals("取消关注", again.getText().toString());
		again.performClick();
		// Unfollowing device 1 leaves only device 2 under the followed filter.
		Wait.until("unfollowed", () -> "关注".equals(again.getText().toString()));
		a.findViewById(R.id.rl_attention).performClick();
		Wait.until("followed filter after unfollow", () -> ids(lv).equals(Arrays.asList(2)));
	}

	@Test
	public void theFollowedFilterKeepsTheTimeSort() {
		DevicelistActivity a = startList();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		final TextView attention = (TextView) row(lv, 0).findViewById(R.id.tv_attention);
		attention.performClick();
		Wait.until("followed", () -> "取消关注".equals(attention.getText().toString()));
		// The default order is taken after the follow, so the time-sort wait below can tell when
		// the order has changed.
		final List<Integer> byDefault = ids(lv);
		sortBy(a, 2); // 数据更新时间排序
		Wait.until("time sort", () -> ids(lv).size() == 15 && !ids(lv).equals(byDefault));
		// retainAll keeps the followed ids in their time-sorted order, so the filter must show
		// them in that same order and not in id order.
		final List<Integer> followed = new ArrayList<Integer>(ids(lv));
		followed.retainAll(Arrays.asList(1, 2));
		a.findViewById(R.id.rl_attention).performClick();
		Wait.until("followed filter in time order", () -> ids(lv).equals(followed));
	}

	@Test
	public void theSecondPageLoadsAtTheEndOfTheList() {
		DevicelistActivity a = startList();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals(15, devices(lv).size());
		// Scrolling to the last of the 15 rows triggers the next page, which adds a single device,
		// id 16.
		row(lv, 14);
		Wait.until("second page", () -> devices(lv).size() == 16);
		assertEquals(16, ids(lv).get(15).intValue());

		row(lv, 15);
		TextView footer = (TextView) a.findViewById(R.id.pull_to_refresh_loadmore_text);
		// Reaching row 15 finds no more data: the footer says everything is loaded and the count
		// stays at 16.
		assertEquals("全部加载完毕", footer.getText().toString());
		assertEquals(16, devices(lv).size());
	}

	@Test
	public void anAgentNarrowsTheList() {
		logIn("agent", "888888", "1002");
		final DevicelistActivity a = startList();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		// The agent account sees devices 21 to 24 before any agent is picked.
		assertEquals(Arrays.asList(21, 22, 23, 24), ids(lv));

		a.findViewById(R.id.tv_dailishang).performClick();
		final Dialog panel = ShadowDialog.getLatestDialog();
		final ListView tree = (ListView) panel.findViewById(R.id.id_tree);
		// The tree shows one top-level node; clicking it expands it to two rows, and the first is
		// the "深圳代理" agent.
		Wait.until("agent tree", () -> tree.getVisibility() == View.VISIBLE && tree.getAdapter().getCount() == 1);
		tree.performItemClick(null, 0, 0);
		assertEquals(2, tree.getAdapter().getCount());
		View shenzhen = tree.getAdapter().getView(0, null, tree);
		assertEquals("深圳代理", ((TextView) shenzhen.findViewById(R.id.id_treenode_label)).getText().toString());
		// Its read button loads that agent's devices, 22 and 24, puts its name in the title and
		// closes the panel.
		shenzhen.findViewById(R.id.btn_treenode_read).performClick();

		Wait.until("the agent's devices", () -> ids(lv).equals(Arrays.asList(22, 24)));
		assertEquals("深圳代理", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(!panel.isShowing());
	}

	@Test
	public void deviceListActivity4PicksADevice() {
		Activity a = Robolectric.buildActivity(DeviceListActivity4.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.device_list);
		final TextView info = (TextView) a.findViewById(R.id.info_btn);
		// DeviceListActivity4 loads pages of 10, and its info text shows the total of 16.
		Wait.until("first page and counts", () -> devices(lv).size() == 10 && info.getText().toString().contains("16"));
		a.findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until("second page", () -> devices(lv).size() == 16);
		// Index 12 lies on the second page, so picking it checks that rows loaded later can also
		// be chosen.
		Device chosen = devices(lv).get(12);
		clickRow(lv, 12);

		assertTrue(a.isFinishing());
		assertEquals(chosen.getTerId() + "", SPUtils.getString(a, "TER_ID", ""));
		assertEquals(chosen.getTerName(), SPUtils.getString(a, "TER_NAME", ""));
		assertEquals(chosen.getTerId(), MyApplication.terId);
	}

	@Test
	public void anUnknownSignalShowsNoBarsOnARecycledRow() {
		DevicelistActivity a = startList();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Row 0 was already bound with its original rate. Setting "99" and notifying makes the
		// adapter rebind the same row view, which must now show the no-bars drawable
		// device_signal0.
		devices(lv).get(0).setGsmRate("99");
		((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		ImageView signal = (ImageView) row(lv, 0).findViewById(R.id.iv_signal);
		assertEquals(R.drawable.device_signal0, shadowOf(signal.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theAgentPanelShowsItsAgentsAgainAfterDestroy() {
		logIn("agent", "888888", "1002");
		DevicelistActivity a = startList();
		a.findViewById(R.id.tv_dailishang).performClick();
		final ListView tree = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tree);
		Wait.until("agent tree", () -> tree.getVisibility() == View.VISIBLE && tree.getAdapter().getCount() == 1);
		// After the activity's contactDialog is destroyed, a new click must build a fresh tree
		// view that is visible and shows the one top-level agent again.
		a.contactDialog.destroy();
		a.findViewById(R.id.tv_dailishang).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		ListView again = (ListView) panel.findViewById(R.id.id_tree);
		assertTrue(panel.isShowing() && again != tree);
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals(1, again.getAdapter().getCount());
	}

	@Test
	public void deviceListActivity4SearchLoadsTheNextPageOfMatches() {
		Activity a = Robolectric.buildActivity(DeviceListActivity4.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.device_list);
		Wait.until("first page", () -> devices(lv).size() == 10);
		a.findViewById(R.id.time_sort_btn).performClick();
		// Sorting by time first means the search below runs under a non-default sort.
		Wait.until("time sort", () -> devices(lv).size() == 10);
		a.findViewById(R.id.search_btn).performClick();
		EditText input = (EditText) a.findViewById(R.id.search_input);
		input.setText("粤B");
		// The Enter key submits the search. A second page of matches must bring the total to 16,
		// and the HashSet check shows that no device appears on both pages.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Wait.until("first page of matches", () -> devices(lv).size() == 10);
		a.findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until("second page of matches", () -> devices(lv).size() == 16);
		assertEquals(16, new HashSet<Integer>(ids(lv)).size());
	}

	@Test
	public void deviceListActivity4SaysWhenTheNextPageFailsAndLoadsItOnRetry() {
		Activity a = Robolectric.buildActivity(DeviceListActivity4.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.device_list);
		Wait.until("first page", () -> devices(lv).size() == 10);
		Object http = ReflectionHelpers.getField(a, "httpUtil");
		String server = ReflectionHelpers.getField(http, "baseUrl");
		// Reflection points the activity's HttpUtil at port 1, so the next-page request fails.
		// Restoring the saved URL makes the retry succeed, and the 10 rows already loaded stay in
		// place in between.
		ReflectionHelpers.setField(http, "baseUrl", "http://127.0.0.1:1/api/"); // nothing listens there
		a.findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until("failure shown", () -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, devices(lv).size());
		ReflectionHelpers.setField(http, "baseUrl", server);
		a.findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until("second page", () -> devices(lv).size() == 16);
	}
}
