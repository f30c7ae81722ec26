/*
 * Drives LoginActivity under Robolectric through a remembered login and the automatic login on the
 * next start, the saved-account popup, a Chinese account name, turning remember off, closing the
 * screen while auto-login is pending, refused input and QR scanning. The helpers type both fields
 * and click the login button, read a view's text, and read the latest toast. Each test checks the
 * started activity, the AccountDao rows, the SPUtils preferences and MyApplication's static
 * fields. Wait.until polls wherever the login finishes asynchronously.
 */
package com.melrevel.posonline.baidu.view.login;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.dao.AccountDao;
import com.melrevel.posonline.baidu.entity.User;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Context ctx;

	@Before
	public void setUp() {
		// Called before every test, ahead of any activity being built, because the logins below
		// wait on answers that come back through the platform.
		PlatformServer.ensureStarted();
		ctx = RuntimeEnvironment.getApplication();
	}

	private static String text(LoginActivity a, int id) {
		// The cast to TextView also covers the EditText fields, since EditText extends TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Both fields are filled before the click because the login button reads them when it is
	 * clicked.
	 */
	private static void logIn(LoginActivity a, String account, String password) {
		((EditText) a.findViewById(R.id.edit_login_acount)).setText(account);
		((EditText) a.findViewById(R.id.edit_login_password)).setText(password);
		a.findViewById(R.id.btn_logining).performClick();
	}

	private static String toast() {
		// Throws a NullPointerException if no toast has been shown yet, since getLatestToast then
		// returns null.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void logInStoresAccountOpensMainAndLogsInByItselfNextTime() {
		// setup() takes the activity through create, start and resume, so the views can be found
		// at once.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.CheckBox) login.findViewById(R.id.checkbox_rember_passoword)).setChecked(true);
		logIn(login, "demo", "123456");
		ShadowActivity shadow = shadowOf(login);
		// Peeking does not consume the recorded start, so the next line can still take it with
		// getNextStartedActivity.
		Wait.until("MainActivity started", () -> shadow.peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		ArrayList<User> saved = new AccountDao(ctx).getAllAccount();
		assertEquals(1, saved.size());
		assertEquals("demo", saved.get(0).getAccount());
		assertEquals("123456", saved.get(0).getPassword());
		assertEquals("1001", MyApplication.userId);
		assertEquals("demo", SPUtils.getString(ctx, "cn_account", null));
		assertTrue(SPUtils.getBoolean(ctx, "ISCHECKED", false));

		// next start: "remember" was checked, so it logs in by itself
		MyApplication.userId = null;
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// MainActivity is already started during setup, before the platform answers; a second
		// start follows once the check finishes and the screen closes.
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", MyApplication.userId);
		Wait.until("auto-login checked with the platform", again::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("demo", text(again, R.id.edit_login_acount));
		assertEquals("123456", text(again, R.id.edit_login_password));

		// sent back to log in (no auto-login): the arrow lists the saved accounts, a pick fills both fields
		LoginActivity back = Robolectric.buildActivity(LoginActivity.class,
				new Intent(ctx, LoginActivity.class).putExtra("xiaxian", false)).setup().get();
		// The "xiaxian" extra set to false keeps this start from logging in automatically, so
		// nothing has been started.
		assertNull(shadowOf(back).getNextStartedActivity());
		((EditText) back.findViewById(R.id.edit_login_acount)).setText("");
		((EditText) back.findViewById(R.id.edit_login_password)).setText("");
		back.findViewById(R.id.iv_pop).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView();
		assertEquals(1, lv.getAdapter().getCount());
		// The row is built straight from the adapter because the list is not laid out under the
		// test.
		TextView row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_account);
		assertEquals("demo", row.getText().toString());
		// Picking the row fills both fields from the saved account and dismisses the popup.
		lv.performItemClick(row, 0, 0);
		assertEquals("demo", text(back, R.id.edit_login_acount));
		assertEquals("123456", text(back, R.id.edit_login_password));
		assertFalse(pop.isShowing());
	}

	@Test
	public void chineseAccountLogsInByItselfAsTyped() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.CheckBox) login.findViewById(R.id.checkbox_rember_passoword)).setChecked(true);
		logIn(login, "张三", "123456");
		Wait.until("logged in", login::isFinishing);
		// The app keeps the user name URL-encoded as UTF-8, while the "cn_account" preference
		// keeps the name as typed.
		String encoded = URLEncoder.encode("张三", "utf-8");
		assertEquals(encoded, MyApplication.userName);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Wait.until("auto-login checked with the platform", again::isFinishing);
		assertEquals(encoded, MyApplication.userName);
		assertEquals("张三", SPUtils.getString(ctx, "cn_account", null));
		// Two logins as the same account still leave a single saved row.
		assertEquals(1, new AccountDao(ctx).getAllAccount().size());
	}

	@Test
	public void uncheckedRememberEndsAutoLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.CheckBox) login.findViewById(R.id.checkbox_rember_passoword)).setChecked(true);
		logIn(login, "demo", "123456");
		Wait.until("logged in", login::isFinishing);

		LoginActivity back = Robolectric.buildActivity(LoginActivity.class,
				new Intent(ctx, LoginActivity.class).putExtra("xiaxian", false)).setup().get();
		((android.widget.CheckBox) back.findViewById(R.id.checkbox_rember_passoword)).setChecked(false);
		logIn(back, "demo", "123456");
		Wait.until("logged in without remember", back::isFinishing);
		// Started activities are recorded for the whole application, so this clears them and the
		// check below sees only what the new screen starts.
		shadowOf(back).clearNextStartedActivities();

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(next).getNextStartedActivity());
		// With remember off, the next start neither logs in nor fills in the password.
		assertEquals("", text(next, R.id.edit_login_password));
	}

	@Test
	public void autoLogInEndsWithItsScreen() throws Exception {
		// what a remembered log-in as demo leaves
		SPUtils.putString(ctx, "account", "demo");
		SPUtils.putString(ctx, "cn_account", "demo");
		SPUtils.putString(ctx, "password", "123456");
		SPUtils.putBoolean(ctx, "ISCHECKED", true);
		// the app's tasks wait behind this gate, so the screen goes while the auto-login is pending
		CountDownLatch gate = new CountDownLatch(1);
		// The serial executor runs one task at a time, so the app's AsyncTasks queue behind this
		// one until the gate opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException ignored) {
			}
		});
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The screen is destroyed while its auto-login task is still queued behind the gate.
		c.pause().stop().destroy();
		gate.countDown();
		CountDownLatch tasksDone = new CountDownLatch(1);
		// This marker runs only after every task queued before it, so once it counts down the
		// app's tasks have all finished.
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		assertTrue(tasksDone.await(30, TimeUnit.SECONDS));
		// Idling the main looper delivers any result the tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The destroyed screen must not start MainActivity a second time.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void badInputIsRefusedWithItsToast() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds an account, a password and the toast expected for them: a one-character
		// account is refused, and so are passwords of 5 and 17 characters.
		String[][] cases = {
				{"", "123456", "帐号或密码不能为空"},
				{"demo", "", "帐号或密码不能为空"},
				{"d", "123456", "帐号长度不正确"},
				{"demo", "12345", "密码长度不正确"},
				{"demo", "12345678901234567", "密码长度不正确"},
		};
		for (String[] c : cases) {
			logIn(login, c[0], c[1]);
			// Arrays.toString(c) puts the failing case into the assertion message.
			assertEquals(Arrays.toString(c), c[2], toast());
		}
		// Correct formats but a wrong password get past the local checks, so the refusal only
		// arrives once the login has been checked.
		logIn(login, "demo", "654321");
		Wait.until("refusal toast", () -> "账号验证失败".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(new AccountDao(ctx).getAllAccount().isEmpty());
		assertFalse(login.isFinishing());
	}

	@Test
	public void scannedQrCodeFillsTheAccountField() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_password)).setText("old");
		login.findViewById(R.id.tv_saomiao_erweima).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// CaptureActivity hands back the same code, 102, as its result code.
		assertEquals(102, request.requestCode);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();

		// a 640x480 NV21 preview frame (the camera shadow's preview size) holding a QR code of "agent"
		int w = 640, h = 480;
		// An NV21 frame holds w*h luma bytes and then w*h/2 chroma bytes: 640*480*3/2 = 460800
		// bytes. Luma is filled white (255) and chroma neutral (128).
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		BitMatrix qr = new QRCodeWriter().encode("agent", BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (qr.get(x, y)) {
					// Offsets 170 = (640-300)/2 and 90 = (480-300)/2 centre the 300x300 code, and
					// each dark module sets luma to 0.
					frame[(y + 90) * w + x + 170] = 0;
				}
			}
		}
		// ReflectionHelpers reads CaptureActivity's private "camera" field so the test can feed
		// preview frames itself.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// An all-zero frame holds no code, so the capture screen stays open.
		shadowOf(camera).invokePreviewCallback(new byte[w * h * 3 / 2]);
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(102, shadowOf(capture).getResultCode());

		shadowOf(login).receiveResult(request.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		assertEquals("agent", text(login, R.id.edit_login_acount));
		// Filling a scanned account clears the old password.
		assertEquals("", text(login, R.id.edit_login_password));
	}
}
