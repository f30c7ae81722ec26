/*
 * Drives the push path end to end under Robolectric against the local platform server. Each test
 * sets a fixed login, builds MainActivity, takes the PushService start it requested and runs that
 * service by hand. Messages are then pushed through the server's admin endpoint. With Wait.until,
 * the tests poll for their effects in PushMsgDao, the main screen's counters, notifications and
 * the message detail screen. The private fields out and socket are read, and out replaced, by
 * reflection, so the tests depend on those names.
 */
package com.melrevel.posonline.baidu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.DialogActivity;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.dao.PushMsgDao;
import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.view.MainActivity;
import com.melrevel.posonline.baidu.view.login.LoginActivity;
import com.melrevel.posonline.baidu.view.main.MainMainFragment;
import com.melrevel.posonline.baidu.view.message.DetailsMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Push messages from the platform stand-in through PushService to the badge, ticker and message centre. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushMessageTest.RealSleep.class)
public class PushMessageTest {
	/** PushService polls its socket with SystemClock.sleep(2000): let that really wait, not spin the fake clock. */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private Application app;
	/**
	 * Kept for the whole test, so later steps can pause, resume or destroy the main screen.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The service instance this test started by hand; tearDown waits for it to stop itself.
	 */
	private ServiceController<PushService> push;
	/**
	 * Reads the database the service writes, so the tests poll it for stored messages.
	 */
	private PushMsgDao dao;

	@Before
	public void setUp() {
		// The server must answer before the service started below tries to reach it.
		PlatformServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Static login state shared across the app; the pushes and DAO queries below all use
		// account demo.
		MyApplication.userName = "demo";
		MyApplication.passWord = "123456";
		MyApplication.userId = "1001";
		// These static lists outlive a test within the sandbox, so they are emptied to keep one
		// test's notices and views out of the next.
		MyApplication.noticeList.clear();
		MyApplication.tvList.clear();
		// false keeps MainActivity from opening the first-run help pages over the main screen.
		SPUtils.putBoolean(app, "IS_RUN_YIN_DAO_PAGE", false);
		SPUtils.putString(app, "TER_ID", "1");
		SPUtils.putString(app, "TER_NAME", "粤B10001");
		SPUtils.putString(app, "IMEI_NUMBER", "868120000000001");
		dao = new PushMsgDao(app);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity.onResume starts the service; Robolectric runs it only when told to
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		push = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		// Clears the service's static run flag, then waits up to Wait's 20-second limit for the
		// service to call stopSelf before destroying it.
		PushService.isrun = false;
		Wait.until("push service ends", () -> shadowOf(push.get()).isStoppedBySelf());
		push.destroy();
	}

	/**
	 * Reads a private field of the running service instance; if the field is renamed,
	 * getDeclaredField throws NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		Field field = PushService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(push.get());
	}

	/** Copies what PushService writes to its socket from now on. */
	private ByteArrayOutputStream recordWrites() throws Exception {
		// The socket stream exists only after the service has connected, and wrapping earlier
		// would wrap null.
		Wait.until("push socket open", () -> field("out") != null);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		Field socketOut = PushService.class.getDeclaredField("out");
		socketOut.setAccessible(true);
		// FilterOutputStream's own write(byte[], int, int) goes byte by byte through write(int);
		// overriding it passes each block once to the copy and once to the socket stream.
		// write(byte[]) ends up here too, but bytes written through write(int) alone are not
		// copied.
		socketOut.set(push.get(), new FilterOutputStream((OutputStream) field("out")) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				sent.write(b, off, len);
				// out is FilterOutputStream's protected field, which holds the service's original
				// stream.
				out.write(b, off, len);
			}
		});
		return sent;
	}

	private TextView text(int id) {
		return (TextView) main.get().findViewById(id);
	}

	private ActivityController<DetailsMsgActivity> openAlarmList(Intent intent) {
		// Both the message-centre row and the home tile have to open the detail screen with name
		// alarm.
		assertEquals(DetailsMsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("alarm", intent.getStringExtra("name"));
		return Robolectric.buildActivity(DetailsMsgActivity.class, intent).setup();
	}

	private static int icon(View row) {
		// getCreatedFromResId gives the drawable resource the row icon came from, such as
		// R.drawable.unread for an unread message.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_pushicon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void alarmPushIsStoredCountedListedReadAndCleared() {
		// No messages yet, so the badge starts hidden.
		assertEquals(View.GONE, text(R.id.tv_alert_count).getVisibility());
		String content = "粤B10001 驶出围栏";
		// One type 5 and then two type 4 pushes; rows come back in push order, so index 2 is the
		// last alarm.
		assertTrue(PlatformServer.push("demo", "5", "在线消息", "粤B10002 在线").contains("\"IsSuccess\": true"));
		assertTrue(PlatformServer.push("demo", "4", "超速报警", "粤B10003 超速").contains("\"IsSuccess\": true"));
		assertTrue(PlatformServer.push("demo", "4", "围栏报警", content).contains("\"IsSuccess\": true"));
		Wait.until("messages stored", () -> dao.getAllPushMsgByUserId("demo").size() == 3);
		NoticeType row = dao.getAllPushMsgByUserId("demo").get(2);
		assertEquals("4", row.getType());
		assertEquals(content, row.getCotent());
		assertEquals(0, row.getIsRead());
		// The badge counts all three unread messages.
		Wait.until("badge 3", () -> "3".equals(text(R.id.tv_alert_count).getText().toString()));
		assertEquals(View.VISIBLE, text(R.id.tv_alert_count).getVisibility());
		// tv_pushmsg is a static field of the fragment; it shows the newest message's content.
		assertEquals(content, MainMainFragment.tv_pushmsg.getText().toString());
		// each message keeps its own type: 报警消息 2, 在线消息 1
		assertEquals("2", text(R.id.tv_railmsgcount).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.tv_railmsgcount).getVisibility());
		assertEquals("1", text(R.id.tv_onlinecount).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.tv_onlinecount).getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three pushes leave exactly one notification, and it carries the last message's text.
		Wait.until("notification", () -> shadowOf(nm).size() == 1);
		assertEquals(content, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

		// message centre tab, alarm row
		main.get().findViewById(R.id.rl_main_msg_center).performClick();
		main.get().findViewById(R.id.rl_railmsg).performClick();
		ActivityController<DetailsMsgActivity> details = openAlarmList(shadowOf(main.get()).getNextStartedActivity());
		ListView lv = (ListView) details.get().findViewById(R.id.lv_details);
		Wait.until("alarms listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals(content, ((TextView) item.findViewById(R.id.tv_pushdesc)).getText().toString());
		// While the list is open the alarm still shows the unread icon.
		assertEquals(R.drawable.unread, icon(item));
		// Leaving the list is what marks the alarms read; the DAO row changes afterwards, so the
		// test waits for it.
		details.get().findViewById(R.id.tv_return).performClick();
		assertTrue(details.get().isFinishing());
		Wait.until("marked read", () -> dao.getAllPushMsgByUserId("demo").get(2).getIsRead() == 1);
		// Pausing and resuming makes the main screen read the counts again: 3 unread minus 2
		// alarms leaves the badge at 1, the online message.
		main.pause().resume();
		assertEquals("1", text(R.id.tv_alert_count).getText().toString());
		assertEquals(View.GONE, text(R.id.tv_railmsgcount).getVisibility());
		assertEquals(View.VISIBLE, text(R.id.tv_onlinecount).getVisibility());

		// the alarm-record tile on the home tab opens the same list; clear it
		main.get().findViewById(R.id.rl_main_ytmb).performClick();
		GridView other = (GridView) main.get().findViewById(R.id.gv_main_bottom);
		for (int i = 0; i < other.getAdapter().getCount(); i++) {
			ImageMoreCircle tile = (ImageMoreCircle) other.getAdapter().getItem(i);
			// The tile is found by its identifier, not by its position in the grid.
			if ("alertRecord".equals(tile.getData().getIdentifier())) {
				tile.performClick();
				break;
			}
		}
		details = openAlarmList(shadowOf(main.get()).getNextStartedActivity());
		ListView lv2 = (ListView) details.get().findViewById(R.id.lv_details);
		Wait.until("alarms listed again", () -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
		// The first visit marked the alarms read, so the row now shows the read icon.
		assertEquals(R.drawable.read, icon(lv2.getAdapter().getView(0, null, lv2)));
		details.get().findViewById(R.id.tv_clear).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming deletes the listed alarms; idling the main looper lets the reload reach the
		// adapter.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv2.getAdapter().getCount());
		// Only the two alarms are deleted; the online message's row stays, leaving 1.
		assertEquals(1, dao.getAllPushMsgByUserId("demo").size());
	}

	@Test
	public void offlinePushOpensDialogAndStopsService() throws Exception {
		// This type 5 push makes the service stop itself, close its socket and start
		// DialogActivity.
		assertTrue(PlatformServer.push("demo", "5", "提醒", "账号已在别处登录，已下线").contains("\"IsSuccess\": true"));
		Wait.until("push service stops", () -> shadowOf(push.get()).isStoppedBySelf());
		assertFalse(PushService.isrun);
		// The private socket field is closed once the service has stopped.
		assertTrue(((Socket) field("socket")).isClosed());
		// The dialog is looked up among the activities the application started, not the main
		// screen.
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		assertEquals(app.getString(R.string.offlinedesc), ((TextView) shown.findViewById(R.id.tv_dialog)).getText().toString());
		// back_login leads to LoginActivity with the xiaxian extra true, and the dialog finishes.
		shown.findViewById(R.id.back_login).performClick();
		Intent login = shadowOf(shown).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("xiaxian", false));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void onlineAndContentlessMessagesKeepTheRestOfTheirReadAndAreAcked() throws Exception {
		// Recording starts before the pushes, so the acknowledgement the service writes for the
		// online notice is captured.
		ByteArrayOutputStream sent = recordWrites();
		// sent together, so they come in one read; the online notice is not stored, the third has no content
		String online = PlatformServer.push("demo", "5", "在线消息", "粤B10002 上线");
		PlatformServer.push("demo", "4", "超速报警", "粤B10003 超速");
		// Empty type and content: it is still stored, as row 1, with type 4 and its title. The
		// rows after it from the same read stay intact.
		PlatformServer.push("demo", "", "围栏报警", "");
		PlatformServer.push("demo", "4", "围栏报警", "粤B10001 驶出围栏");
		// Four pushes but three rows: the online notice is not among them.
		Wait.until("messages stored", () -> dao.getAllPushMsgByUserId("demo").size() == 3);
		List<NoticeType> rows = dao.getAllPushMsgByUserId("demo");
		assertEquals("粤B10003 超速", rows.get(0).getCotent());
		assertEquals("4", rows.get(1).getType());
		assertEquals("围栏报警", rows.get(1).getTitle());
		assertEquals("", rows.get(1).getCotent());
		assertEquals("粤B10001 驶出围栏", rows.get(2).getCotent());
		// Takes the digits of ExtraData from the server's JSON answer; an answer containing
		// "ExtraData": "42" gives 42.
		String id = online.replaceAll("(?s).*\"ExtraData\": \"(\\d+)\".*", "$1");
		// The service acknowledges the online notice by writing a record containing ,ED,<id>, to
		// its socket.
		Wait.until("online notice acked", () -> sent.toString("UTF-8").contains(",ED," + id + ","));
	}

	@Test
	public void leavingBeforeTheListLoadsStillMarksReadAndTheClosedMainScreenIsFreed() {
		PlatformServer.push("demo", "4", "超速报警", "粤B10003 超速");
		Wait.until("message stored", () -> dao.getAllPushMsgByUserId("demo").size() == 1);
		List<Runnable> loads = new ArrayList<>();
		// AsyncTask background work is queued instead of run, so the list's load waits until the
		// queue is run by hand.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent intent = new Intent(app, DetailsMsgActivity.class).putExtra("name", "alarm");
		ActivityController<DetailsMsgActivity> details = Robolectric.buildActivity(DetailsMsgActivity.class, intent).setup();
		// return is pressed before the list has loaded
		details.get().findViewById(R.id.tv_return).performClick();
		// The queued load runs only after return was pressed; the message is still marked read
		// afterwards.
		loads.forEach(Runnable::run);
		Wait.until("marked read", () -> dao.getAllPushMsgByUserId("demo").get(0).getIsRead() == 1);

		// The title view of the fragment tagged fragment4 is held in the static tvList while the
		// main screen lives.
		TextView title = (TextView) main.get().getSupportFragmentManager().findFragmentByTag("fragment4").getView()
				.findViewById(R.id.tv_title);
		assertTrue(MyApplication.tvList.contains(title));
		// Destroying the main screen takes that view back out of tvList.
		main.pause().stop().destroy();
		assertFalse(MyApplication.tvList.contains(title));
	}
}
