package com.melrevel.posonline.baidu.view;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.welcome.FirstRunHelpActivity;
import com.melrevel.posonline.baidu.view.welcome.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;

	@Before
	public void setUp() {
		// Each test starts from the seed data, so the first device listed is 粤B10001.
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		// the state LoginActivity leaves after logging in as demo
		MyApplication.userName = "demo";
		MyApplication.passWord = "123456";
		MyApplication.userId = "1001";
		SPUtils.putString(app, "account", "demo");
		MyApplication.noticeList.clear();
		MyApplication.tvList.clear();
	}

	/**
	 * A device is already chosen, so MainActivity does not pick the first one itself.
	 */
	private void storeDevice() {
		SPUtils.putString(app, "TER_ID", "3");
		SPUtils.putString(app, "TER_NAME", "粤B10003");
		SPUtils.putString(app, "IMEI_NUMBER", "860000000000003");
	}

	/**
	 * Returns null when no tile has that identifier.
	 */
	private static ImageMoreCircle tile(GridView grid, String identifier) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageMoreCircle imc = (ImageMoreCircle) grid.getAdapter().getItem(i);
			if (identifier.equals(imc.getData().getIdentifier())) {
				return imc;
			}
		}
		return null;
	}

	@Test
	public void mainScreenPicksFirstDeviceAndSwitchesTabs() {
		// Skips the first-run help, which firstRunGuideShowsOnce covers.
		SPUtils.putBoolean(app, "IS_RUN_YIN_DAO_PAGE", false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = c.get();
		// The first device is fetched from the server and stored on a worker thread.
		Wait.until("first device stored", () -> !SPUtils.getString(a, "TER_NAME", "").isEmpty());
		assertEquals("粤B10001", SPUtils.getString(a, "TER_NAME", ""));
		assertEquals("1", SPUtils.getString(a, "TER_ID", ""));
		Wait.until("name in the titles", () -> ((TextView) a.findViewById(R.id.tv_device_name)).getText().toString().equals("当前设备：粤B10001"));
		// Every registered title must show the device name at its end.
		assertTrue(MyApplication.tvList.size() > 1);
		for (TextView tv : MyApplication.tvList) {
			assertTrue(tv.getText().toString().endsWith("粤B10001"));
		}

		String[] normal = a.getResources().getStringArray(R.array.normal_icontext);
		String[] select = a.getResources().getStringArray(R.array.select_icontext);
		int[] tabs = { R.id.rl_main_ytmb, R.id.rl_main_location_server, R.id.rl_main_shebei_guanli, R.id.rl_main_msg_center };
		int[] icons = { R.id.iftv_main_ytmb, R.id.iftv_main_location_server, R.id.iftv_main_shebei_guanli, R.id.iftv_main_msg_center };
		// Tab 0 is clicked last, so every tab is reached from another one and the screen ends on
		// home.
		for (int t : new int[] { 1, 2, 3, 0 }) {
			a.findViewById(tabs[t]).performClick();
			shadowOf(a.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				// Tab i is the fragment tagged "fragment" + (i + 1), so tab 0 is fragment1.
				assertEquals(i == t, !a.getSupportFragmentManager().findFragmentByTag("fragment" + (i + 1)).isHidden());
				TextView icon = (TextView) a.findViewById(icons[i]);
				// Only the selected tab's icon is enabled and shows select_icontext; the others
				// show normal_icontext.
				assertEquals(i == t, icon.isEnabled());
				assertEquals(i == t ? select[i] : normal[i], icon.getText().toString());
			}
		}

		// back twice goes home
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press starts nothing; the second starts the home screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void rotatedScreenKeepsItsFourTabs() {
		SPUtils.putBoolean(app, "IS_RUN_YIN_DAO_PAGE", false);
		storeDevice();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Recreating must not add the fragments again: exactly four stay added, and only the
		// clicked tab shows.
		c.recreate();
		MainActivity a = c.get();
		a.findViewById(R.id.rl_main_msg_center).performClick();
		shadowOf(a.getMainLooper()).idle();
		List<String> shown = new ArrayList<>();
		int added = 0;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Null entries in the fragment list are skipped.
			if (f != null && f.isAdded()) {
				added++;
				if (!f.isHidden()) {
					shown.add(f.getTag());
				}
			}
		}
		assertEquals(4, added);
		assertEquals(Arrays.asList("fragment4"), shown);
	}

	@Test
	public void moreTileLandsInRecentGridAndSurvivesRestart() {
		SPUtils.putBoolean(app, "IS_RUN_YIN_DAO_PAGE", false);
		storeDevice();
		MyApplication.terId = 3; // as the device list leaves it: the device tab loads device 3's orders
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		GridView recent = (GridView) a.findViewById(R.id.gv_zuijin_caozuo);
		// No recent operations exist before any tile is used.
		assertEquals(0, recent.getAdapter().getCount());

		tile((GridView) a.findViewById(R.id.gv_main_bottom), "help").performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
		// Lets the recent grid take the clicked tile.
		shadowOf(a.getMainLooper()).idle();
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("help", ((ImageMoreCircle) recent.getAdapter().getItem(0)).getData().getIdentifier());

		// the help pages: paging onto the last one returns
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
		((ViewPager) g.findViewById(R.id.viewPager)).setCurrentItem(3);
		assertTrue(g.isFinishing());

		// the device tab's order load ends first: Robolectric would still hand its broadcast to the
		// home tab after that tab's receiver is gone
		ListView orders = (ListView) a.getSupportFragmentManager().findFragmentByTag("fragment3").getView()
				.findViewById(R.id.lv);
		Wait.until("device tab loaded", () -> orders.getAdapter().getCount() > 1);
		// restart: the screen goes away, the process starts again
		c.pause().stop().destroy();
		// Emptied so onCreate has to reload the recent list from storage rather than find it in
		// memory.
		MyApplication.homeList.clear();
		((MyApplication) app).onCreate();
		assertEquals("help", MyApplication.homeList.get(0).getIdentifier());
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView recent2 = (GridView) b.findViewById(R.id.gv_zuijin_caozuo);
		assertEquals("help", ((ImageMoreCircle) recent2.getAdapter().getItem(0)).getData().getIdentifier());
	}

	@Test
	public void firstRunGuideShowsOnce() {
		// The first-run flag is left unset here, and MainActivity starts the help.
		storeDevice();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(FirstRunHelpActivity.class.getName(), started.getComponent().getClassName());

		FirstRunHelpActivity help = Robolectric.buildActivity(FirstRunHelpActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Paging onto the last page does not finish this activity; only btn_start does.
		pager.setCurrentItem(3);
		shadowOf(help.getMainLooper()).idle();
		assertFalse(help.isFinishing());
		help.findViewById(R.id.btn_start).performClick();
		assertTrue(help.isFinishing());
		// Read with default true, so false proves the button wrote the flag.
		assertFalse(SPUtils.getBoolean(help, "IS_RUN_YIN_DAO_PAGE", true));

		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(b).getNextStartedActivity();
		// Another activity may start, but not the help.
		assertTrue(next == null || !FirstRunHelpActivity.class.getName().equals(next.getComponent().getClassName()));
	}
}
