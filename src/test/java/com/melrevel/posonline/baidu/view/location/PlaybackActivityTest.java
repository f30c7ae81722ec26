/*
 * Robolectric tests of track playback against a PlatformServer started in the same JVM.
 * query3Hours opens PlaybackActivity with the extras the location tab passes and runs a query with
 * the three-hour option. The tests compare the drawn blue polyline and the activity's mile total
 * with the track fetched from the server. They then drive playback by moving the main looper's
 * clock in small steps while the playback thread runs in real time. To fix the order of concurrent
 * work, they hold the address fetch and the trip load by overriding ShadowPausedAsyncTask's
 * executor, and in one case swap the activity's private threadPool through reflection so the test
 * decides when the playback runnable starts. The last test checks both messages for a query with
 * no usable points.
 */
package com.melrevel.posonline.baidu.view.location;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.melrevel.posonline.baidu.PlatformServer;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.Wait;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Track playback: a range drawn from the stand-in's track, play and pause, a new query, points
 * with empty values, an empty range.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    @Before
    public void setUp() {
        // The server is started but not reset here; the devices these tests use are only read.
        PlatformServer.ensureStarted();
        MyApplication.userName = "demo";
        MyApplication.passWord = "123456";
        MyApplication.userId = "1001";
        SPUtils.putString(RuntimeEnvironment.getApplication(), "account", "demo");
    }

    /** Opens playback for the device as the location tab does and queries "3 hours" ending now. */
    private PlaybackActivity query3Hours(int terId, String terName) {
        MyApplication.terId = terId;
        MyApplication.terName = terName;
        // The terminal id is stored as an int under TER_ID before the screen is built.
        SPUtils.putInt(RuntimeEnvironment.getApplication(), "TER_ID", terId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
                .putExtra("TerName", terName).putExtra("latitude", "22.6").putExtra("longitude", "114.0")
                .putExtra("terId", terId);
        PlaybackActivity a = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner_popu);
        // Picks the three-hour option by its label, so a change in the spinner's item order does
        // not matter.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(a.getString(R.string.hour3_guiji)));
        // bt1 starts the query for the chosen range.
        a.findViewById(R.id.bt1).performClick();
        return a;
    }

    /**
     * Blue lines are the whole queried track; the test reads green lines as the part already
     * travelled.
     */
    private static List<PolylineOptions> lines(BaiduMap map, int color) {
        List<PolylineOptions> out = new ArrayList<PolylineOptions>();
        for (Overlay o : map.getOverlays()) {
            if (o.getOptions() instanceof PolylineOptions && ((PolylineOptions) o.getOptions()).getColor() == color) {
                out.add((PolylineOptions) o.getOptions());
            }
        }
        return out;
    }

    /**
     * Runs the main looper's clock on in small steps (the car's animations end on it) until cond
     * holds; the short real pauses let the playback thread reach its wait for each animation.
     */
    private static void runUntil(String what, Callable<Boolean> cond) throws Exception {
        // The loop fails after 60 seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 60000;
        while (!cond.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The 1 ms real pause gives the playback thread a chance to run between the 10 ms
            // looper steps.
            Thread.sleep(1);
        }
    }

    /** The stand-in's answer to an API query, as the app would get it. */
    private static String get(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8090/api/" + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The stand-in's points for the app's 3 hours, base-station fixes left out as the app asks. */
    private static JSONArray track3Hours(PlaybackActivity a, int terId) throws Exception {
        // The end time is read from tv2_popu and the start is set three hours earlier in
        // milliseconds; an end of 15:30 gives a start of 12:30, and the date moves back when the
        // range crosses midnight.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String end = ((TextView) a.findViewById(R.id.tv2_popu)).getText().toString();
        String start = f.format(new java.util.Date(f.parse(end).getTime() - 3 * 3600 * 1000L));
        // Spaces in the times are sent as %20, and excLocateType=2 leaves out base-station fixes
        // as the app's own query does.
        return new JSONArray(get("tracklog/gettracklog?terid=" + terId + "&excLocateType=2&locateTime1="
                + start.replace(" ", "%20") + "&locateTime2=" + end.replace(" ", "%20") + "&key=k"));
    }

    @Test
    public void threeHoursDrawsTrackPlaysAndPauseShowsAddress() throws Exception {
        final PlaybackActivity a = query3Hours(1, "粤B10001");
        final BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        Wait.until("track drawn", () -> !lines(map, Color.BLUE).isEmpty());

        JSONArray track = track3Hours(a, 1);
        int n = track.length();
        // More than ten points are needed so that a pause after step 4 still falls inside the
        // track.
        assertTrue("the stand-in has a track in these 3 hours", n > 10);
        List<LatLng> drawn = lines(map, Color.BLUE).get(0).getPoints();
        // One drawn point for each server point, in the same order, which lets drawn index k stand
        // for track index k.
        assertEquals(n, drawn.size());
        double total = 0;
        for (int k = 0; k < n; k++) {
            JSONObject p = track.getJSONObject(k);
            assertEquals(p.getDouble("BLatitude"), drawn.get(k).latitude, 1e-9);
            assertEquals(p.getDouble("BLongitude"), drawn.get(k).longitude, 1e-9);
            total += p.getDouble("Mileage");
        }
        // mile must equal the sum of the per-point Mileage values.
        assertEquals(total, a.mile, 1e-6);
        List<Integer> icons = new ArrayList<Integer>();
        for (Overlay o : map.getOverlays()) {
            if (o.getOptions() instanceof MarkerOptions) {
                icons.add(((MarkerOptions) o.getOptions()).getIcon().getResourceId());
            }
        }
        assertTrue(icons.contains(R.drawable.starting_point) && icons.contains(R.drawable.ending_point));
        final SeekBar timeline = (SeekBar) a.findViewById(R.id.timeline);
        // The maximum is n-1, so the timeline progress is the index of the point reached.
        assertEquals(n - 1, timeline.getMax());

        // Play: the car moves along the track, the travelled line and the time line follow it.
        final CheckBox play = (CheckBox) a.findViewById(R.id.ib_bofang);
        play.performClick();
        runUntil("timeline advanced", () -> timeline.getProgress() >= 4);
        // While playing, the car view is a child of the map view.
        assertTrue("car on the map", a.ivCheZi != null && a.ivCheZi.getParent() == a.findViewById(R.id.bmapView));
        List<LatLng> travelled = lines(map, Color.GREEN).get(0).getPoints();
        assertTrue(travelled.size() >= 4);
        // The travelled line must be a prefix of the full track.
        for (int c = 0; c < travelled.size(); c++) {
            assertEquals(drawn.get(c).latitude, travelled.get(c).latitude, 1e-9);
        }

        // Pause: the info window at the point reached shows that point's time, address and mileage.
        // The address arrives after the car has ended the step it was on.
        List<Runnable> fetch = new ArrayList<Runnable>();
        // The address request is held in a list instead of being run, so the info window cannot
        // appear before the current step has ended.
        ShadowPausedAsyncTask.overrideExecutor(fetch::add);
        play.performClick();
        long paused = SystemClock.uptimeMillis();
        // 2000 ms of looper time is enough for the car's current animation to end.
        runUntil("step ended", () -> SystemClock.uptimeMillis() - paused > 2000);
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The executor is restored first, then the held task runs on the real pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(fetch.get(0));
        Wait.until("info window", () -> map.getInfoWindow() != null);
        InfoWindow w = map.getInfoWindow();
        int k = 0;
        // The exact comparison works because the window's position is the same double that was
        // drawn; k reaches n if no point matches.
        while (k < n && drawn.get(k).latitude != w.getPosition().latitude) {
            k++;
        }
        // k strictly between 0 and n means the pause fell inside the track.
        assertTrue(k > 0 && k < n);
        JSONObject p = track.getJSONObject(k);
        String address = ((TextView) w.getBitmapDescriptor().getView().findViewById(R.id.tv_address)).getText().toString();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("北纬([0-9.]+)").matcher(address);
        assertTrue(address, m.find());
        // The address shows the raw Latitude, not the Baidu one, and is compared to five decimals.
        assertEquals(address, p.getDouble("Latitude"), Double.parseDouble(m.group(1)), 1e-5);
        TextView time = (TextView) w.getBitmapDescriptor().getView().findViewById(R.id.tv_time);
        // The time shown is LocateTime with its T between date and time replaced by a space.
        assertEquals(p.getString("LocateTime").replace("T", " "), time.getText().toString());
        double upTo = 0;
        // Mileage up to the paused point includes point k itself; only digits and dots are kept
        // from the text, and the 0.1 tolerance allows for rounding in the display.
        for (int c = 0; c <= k; c++) {
            upTo += track.getJSONObject(c).getDouble("Mileage");
        }
        String mileage = ((TextView) w.getBitmapDescriptor().getView().findViewById(R.id.tv_mileage)).getText().toString();
        assertEquals(upTo, Double.parseDouble(mileage.replaceAll("[^0-9.]", "")), 0.1);

        // Play on to the end: the play box unchecks and the last point shows the total mileage.
        play.performClick();
        // When playback ends, the play box unchecks itself and the window opens on the last point.
        runUntil("end of track", () -> !play.isChecked() && map.getInfoWindow() != null);
        assertEquals(drawn.get(n - 1).latitude, map.getInfoWindow().getPosition().latitude, 1e-9);
        mileage = ((TextView) map.getInfoWindow().getBitmapDescriptor().getView().findViewById(R.id.tv_mileage)).getText().toString();
        assertEquals(total, Double.parseDouble(mileage.replaceAll("[^0-9.]", "")), 0.1);

        // A new query, the current trip: play can't be pressed while it loads, and the total
        // mileage is the new track's alone.
        a.findViewById(R.id.trajectory_choose).performClick();
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner_popu);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(a.getString(R.string.xingcheng_current)));
        List<Runnable> load = new ArrayList<Runnable>();
        // Holding the load task keeps the screen in its loading state so the play box can be
        // checked there.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        a.findViewById(R.id.bt1).performClick();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertFalse("play pressable while the trip loads", play.isClickable());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(load.get(0));
        Wait.until("trip drawn", () -> !lines(map, Color.BLUE).isEmpty());
        assertTrue(play.isClickable());
        // The current-trip query answers an object whose TrackPointList holds the trip's points.
        JSONArray trip = new JSONObject(get("tracklog/getlist?terid=1&topnum=10&key=k&excLocateType=2")).getJSONArray("TrackPointList");
        double tripTotal = 0;
        for (int c = 0; c < trip.length(); c++) {
            tripTotal += trip.getJSONObject(c).getDouble("Mileage");
        }
        // The total is the new trip's sum alone; the previous track's mileage is not carried over.
        assertEquals(tripTotal, a.mile, 1e-6);
        a.finish();
    }

    @Test
    public void pointWithoutMileagePlaysToTheEnd() throws Exception {
        // The stand-in's device 31 sent one point without its mileage.
        final PlaybackActivity a = query3Hours(31, "粤B10031");
        final BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        Wait.until("track drawn", () -> !lines(map, Color.BLUE).isEmpty());
        JSONArray track = track3Hours(a, 31);
        assertEquals(track.length(), lines(map, Color.BLUE).get(0).getPoints().size());
        double total = 0;
        for (int k = 0; k < track.length(); k++) {
            // The point with no mileage counts as 0, the same way the app's total is expected to
            // count it.
            total += track.getJSONObject(k).optDouble("Mileage", 0);
        }
        assertEquals(total, a.mile, 1e-6);

        // Play, with the first segment's animation ending before the playback thread waits for it:
        // the test holds the playback runnable's monitor until then.
        Field pool = PlaybackActivity.class.getDeclaredField("threadPool");
        pool.setAccessible(true);
        final List<Runnable> runs = new ArrayList<Runnable>();
        pool.set(a, new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable r) {
                runs.add(r);
            }
        });
        final CheckBox play = (CheckBox) a.findViewById(R.id.ib_bofang);
        play.performClick();
        // The test holds the runnable's monitor, so the playback thread cannot enter its wait
        // until the first segment's animation has already ended.
        synchronized (runs.get(0)) {
            Thread playback = new Thread(runs.get(0));
            // Daemon, so a playback thread that never returns cannot keep the JVM alive.
            playback.setDaemon(true);
            playback.start();
            runUntil("first segment started", () -> a.ivCheZi != null && a.ivCheZi.getParent() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        runUntil("end of track", () -> !play.isChecked() && map.getInfoWindow() != null);
        // Playback must give its lock back once it reaches the end.
        runUntil("playback lock released", () -> !a.lock.isLocked());
        a.finish();
    }

    @Test
    public void emptyRangeOrUnreadablePointSaysNoRecord() {
        // An offline device: its last point is hours older than the range.
        final PlaybackActivity a = query3Hours(11, "粤B10011");
        Wait.until("no record toast", () -> ShadowToast.getLatestToast() != null
                && a.getString(R.string.thistime_no_record).equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        // An empty range leaves the map with no overlays at all.
        assertTrue(((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());

        // Device 32 sent a point whose Baidu latitude is empty: nothing to play, and the user is told.
        final PlaybackActivity b = query3Hours(32, "粤B10032");
        Wait.until("no record toast", () -> ShadowToast.getLatestToast() != null
                && b.getString(R.string.not_seach_no_record).equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        assertTrue(b.points.isEmpty());
    }
}
