/*
 * Robolectric tests for MainActivity's header side menu and home grid tiles: changing the password
 * and logging in again, switching user, the device info screen, including a reload after a pause,
 * and the about and contact screens. setUp logs in the demo user with device 3 as the current
 * device, and every test starts from a fresh MainActivity. Helpers find menu and grid tiles, check
 * that the expected activity was started and then build it from its intent. The server is reset
 * after each test as well, so a password changed here does not carry into later tests.
 */
package com.melrevel.posonline.baidu.view.head;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.about.AboutActivity;
import com.melrevel.posonline.baidu.view.MainActivity;
import com.melrevel.posonline.baidu.view.login.LoginActivity;
import com.melrevel.posonline.baidu.view.main.DeviceInfoActivity;
import com.melrevel.posonline.baidu.view.main.TelUsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeaderMenuTest {

	@Before
	public void setUp() {
		// Starting the server comes before the reset; the reset gives each test the demo password
		// 123456 again.
		PlatformServer.ensureStarted();
		PlatformServer.reset();
		MyApplication.userName = "demo";
		MyApplication.passWord = "123456";
		MyApplication.userId = "1001";
		put("account", "demo");
		put("cn_account", "demo");
		put("TER_ID", "3");
		put("TER_NAME", "粤B10003");
		put("IMEI_NUMBER", "868120000000003");
		// Stored before any MainActivity is built in the tests.
		SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "IS_RUN_YIN_DAO_PAGE", false);
	}

	@After
	public void tearDown() {
		PlatformServer.reset();
	}

	private static void put(String key, String value) {
		SPUtils.putString(RuntimeEnvironment.getApplication(), key, value);
	}

	private static String toast() {
		// Returns "" when the toast's view is not a TextView. This fails if no toast has been
		// shown, so the offline test checks getLatestToast for null before calling it.
		View v = ShadowToast.getLatestToast().getView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Fails unless the next started activity is of the expected type, then runs it through
		// create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The header's user button (child 0) opens the side menu; returns its tile number i. */
	private static View menuTile(MainActivity main, int i) {
		// Clicking child 0 opens the static side-menu dialog. In these tests tile 1 changes the
		// password and tile 2 switches the user.
		ViewGroup head = (ViewGroup) ((ViewGroup) main.findViewById(R.id.headRelativeLayout)).getChildAt(0);
		head.getChildAt(0).performClick();
		assertTrue(HeadRelativeLayout.dialog.isShowing());
		return ((ViewGroup) HeadRelativeLayout.dialog.findViewById(R.id.ll_user_silding_menu)).getChildAt(i);
	}

	/** A tile of the home tab's "other functions" grid, by its identifier. */
	private static View homeTile(MainActivity main, String identifier) {
		GridView grid = (GridView) main.findViewById(R.id.gv_main_bottom);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageMoreCircle tile = (ImageMoreCircle) grid.getAdapter().getItem(i);
			// Tiles are matched by the identifier in their data, not by position. An unknown
			// identifier throws an AssertionError naming it.
			if (identifier.equals(tile.getData().getIdentifier())) {
				return tile;
			}
		}
		throw new AssertionError(identifier);
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void logIn(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.edit_login_acount)).setText("demo");
		((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
		login.findViewById(R.id.btn_logining).performClick();
	}

	@Test
	public void passwordChangedFromTheMenuIsTheOneForTheNextLogIn() {
		MainActivity main = main();
		menuTile(main, 1).performClick();
		final MeChangePassword change = next(main, MeChangePassword.class);
		EditText pwd = (EditText) change.findViewById(R.id.et_old_and_new_pwd_input);
		EditText confirm = (EditText) change.findViewById(R.id.et_confirm_pwd_input);
		View next = change.findViewById(R.id.next_bu);

		// The first step checks the old password: a wrong one shows a toast and keeps the confirm
		// field hidden, and the right one shows the confirm field and clears the input for the new
		// password.
		pwd.setText("111111");
		next.performClick();
		assertEquals("密码不正确", toast());
		assertEquals(View.GONE, confirm.getVisibility());
		pwd.setText("123456");
		next.performClick();
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("", pwd.getText().toString());

		// Each row gives the new password, the confirmation and the expected toast: both empty, a
		// mismatch, and five characters where six are accepted.
		String[][] refused = { { "", "", "不能为空" }, { "654321", "654322", "两次密码输入不一致" },
				{ "12345", "12345", "密码长度不正确" } };
		for (String[] r : refused) {
			pwd.setText(r[0]);
			confirm.setText(r[1]);
			next.performClick();
			assertEquals(r[2], toast());
		}
		pwd.setText("654321");
		confirm.setText("654321");
		next.performClick();
		Wait.until("password changed", () -> change.isFinishing());

		// logged out: the stored device is gone and the login screen opens
		assertEquals("", SPUtils.getString(main, "TER_ID", "x"));
		LoginActivity login = next(main, LoginActivity.class);
		logIn(login, "123456");
		// After the change the old password is refused and only the new one logs in, which opens
		// MainActivity and updates MyApplication.passWord.
		Wait.until("old password refused", () -> "账号验证失败".equals(toast()));
		assertFalse(login.isFinishing());
		logIn(login, "654321");
		Wait.until("logged in", () -> login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("654321", MyApplication.passWord);
	}

	@Test
	public void passwordChangeWithoutNetworkSaysSoAndStays() {
		MainActivity main = main();
		menuTile(main, 1).performClick();
		MeChangePassword change = next(main, MeChangePassword.class);
		HttpUtil offline = new HttpUtil(change);
		// Port 9 on localhost has no listener, so the change request fails. Replacing the
		// activity's http field sends the second step's request through this HttpUtil.
		ReflectionHelpers.setField(offline, "baseUrl", "http://127.0.0.1:9/api/"); // nothing listens there
		ReflectionHelpers.setField(change, "http", offline);
		EditText pwd = (EditText) change.findViewById(R.id.et_old_and_new_pwd_input);
		pwd.setText("123456");
		change.findViewById(R.id.next_bu).performClick();
		pwd.setText("654321");
		((EditText) change.findViewById(R.id.et_confirm_pwd_input)).setText("654321");
		change.findViewById(R.id.next_bu).performClick();
		// The network failure must give its toast while the screen stays open.
		Wait.until("network failure told",
				() -> ShadowToast.getLatestToast() != null && "网络异常，请检查网络".equals(toast()));
		assertFalse(change.isFinishing());
	}

	@Test
	public void deviceInfoShowsTheCurrentDevice() {
		MainActivity main = main();
		homeTile(main, "deviceInfo").performClick();
		final DeviceInfoActivity info = next(main, DeviceInfoActivity.class);
		final TextView name = (TextView) info.findViewById(R.id.device_name_content);
		Wait.until("detail", () -> name.getText().length() > 0);
		// The values expected here are the platform data for device 3, the current device set in
		// setUp. Only the format of the expiry time is checked.
		assertEquals("粤B10003", name.getText().toString());
		assertEquals("868120000000003", text(info, R.id.device_imei_content));
		assertEquals("GT02", text(info, R.id.device_type_content));
		assertEquals("13900000003", text(info, R.id.device_jianhuren_number_content));
		assertEquals("14400000003", text(info, R.id.device_liuliangka_content));
		assertTrue(text(info, R.id.device_daoqi_time_content).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void deviceInfoLoadsAgainWhenAPauseCutItShort() throws Exception {
		MainActivity main = main();
		homeTile(main, "deviceInfo").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// the detail request waits here until it is pointed at a server that takes it and never answers
		CountDownLatch gate = new CountDownLatch(1);
		// A task that blocks AsyncTask's serial executor until the latch opens, so the detail
		// request queued behind it cannot start before baseUrl is swapped.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException ignored) {
			}
		});
		ActivityController<DeviceInfoActivity> c = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup();
		HttpUtil http = ReflectionHelpers.getField(c.get(), "http");
		String url = ReflectionHelpers.getField(http, "baseUrl");
		// A backlog of 1 and a 20-second accept timeout keep the test from hanging if no request
		// comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			silent.setSoTimeout(20000);
			ReflectionHelpers.setField(http, "baseUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
			gate.countDown();
			// accept() returning shows the detail request has reached the silent server, and pause
			// runs while it is waiting. Closing both sockets at the end of the try blocks ends
			// that request.
			try (Socket loading = silent.accept()) {
				c.pause(); // the screen goes off while the detail is loading
			}
		}
		ReflectionHelpers.setField(http, "baseUrl", url);
		// With the real URL restored, resume must load the detail again.
		c.resume();
		TextView name = (TextView) c.get().findViewById(R.id.device_name_content);
		Wait.until("detail", () -> name.getText().length() > 0);
		assertEquals("粤B10003", name.getText().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void switchUserLandsOnTheLoginScreenWithoutAutoLogIn() {
		// ISCHECKED true and a stored password would let the login screen log in by itself; the
		// test checks that it does not.
		SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "ISCHECKED", true);
		put("password", "123456");
		MainActivity main = main();
		menuTile(main, 2).performClick();
		assertFalse(HeadRelativeLayout.dialog.isShowing());
		// Switching user clears the stored device and MyApplication.terId. The login screen then
		// starts no activity and keeps the account "demo".
		assertEquals("", SPUtils.getString(main, "TER_ID", "x"));
		assertEquals(0, MyApplication.terId);
		LoginActivity login = next(main, LoginActivity.class);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("demo", text(login, R.id.edit_login_acount));
	}

	@Test
	public void aboutAndContactUsTilesOpenTheirScreens() {
		MainActivity main = main();
		homeTile(main, "aboutApp").performClick();
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("1.0", text(about, R.id.version_now));
		// The second row reports that no update is available; the third row starts an activity
		// with the showDiffer extra set to true.
		about.findViewById(R.id.about_layout2).performClick();
		assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.about_layout3).performClick();
		assertTrue(shadowOf(about).getNextStartedActivity().getBooleanExtra("showDiffer", false));

		homeTile(main, "telMe").performClick();
		TelUsActivity tel = next(main, TelUsActivity.class);
		View site = tel.findViewById(R.id.ll_wangzhan);
		site.performClick();
		Intent web = shadowOf(tel).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The site row opens a VIEW intent whose data is the text of the row's first child.
		assertEquals(((TextView) ((ViewGroup) site).getChildAt(0)).getText().toString(), web.getDataString());
	}
}
