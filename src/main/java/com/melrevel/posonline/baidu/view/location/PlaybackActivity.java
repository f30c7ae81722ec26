/*
 * Plays back a terminal's recorded track on a Baidu map. A query chosen in the selection panel
 * runs MyAsyncTask in the background, which parses the server's JSON into list.
 * addCustomElementsDemo then turns list into points, draws the whole route and sizes the seek bar
 * to it. Playing submits a MyThread to the single-thread executor. It walks the shared index i
 * while isPlaying is true, redrawing the travelled line and animating a car image on the UI
 * thread, and waits for each animation to end. Pausing or reaching the end fetches the address of
 * the current point, which showIFW shows in an info window.
 */
package com.melrevel.posonline.baidu.view.location;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.custom.VerticalSeekBar;
import com.melrevel.posonline.baidu.util.BaiduMapUtil;
import com.melrevel.posonline.baidu.util.DateTimePickDialogUtil;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.SPUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹回放
 */
public class PlaybackActivity extends BaseActivity {
    /**
     * 百度地图
     */
    MapView mMapView;
    /**
     * 标题名称
     */
    String TerName;
    /**
     * 地图对象
     */
    BaiduMap mBaiduMap;
    /**
     * 是否正在播放
     */
    boolean isPlaying;

    /**
     * 当前点在所有点中的位置
     */
    int i = 0;
    /**
     * 速度值
     */
    int speed = 20;
    /**
     * 记录i的数
     */
    int count = 0;
    /**
     * chang_play是否显示
     */
    boolean mapChangeHidden = true;
    boolean t = true;
    /**
     * 轨迹对象
     */
    Marker marker = null;
    /**
     * 总点
     */
    List<LatLng> points = new ArrayList<LatLng>();
    /**
     * 当前里程
     */
    double currentMileage = 0;
    /**
     * 标点显示远程数据
     */
    InfoWindow mInfoWindow = null;
    /**
     * 绘制锁
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * 跟换地图的按钮
     */
    CheckBox map_change_play;
    /**
     * 跟换地图的容器
     */
    RelativeLayout chang_play;
    /**
     * 普通地图
     */
    CheckBox ordinary_map;
    /**
     * 三维地图
     */
    CheckBox three_map;
    /**
     * 卫星地图
     */
    CheckBox satellite_map;
    int drawer = 0;
    /**
     * 百度图层
     */
    public Overlay currentLineOverlay;
    /**
     * 用户名
     */
    String userName;
    /**
     * 密码
     */
    String passWord;
    /**
     * 总里程
     */
    public Double mile = 0.0;
    /**
     * 滚动条
     */
    SeekBar seek;
    /**
     * 车子Id
     */
    int terid;
    /**
     * 小车方向
     */
    private int direction;

    /**
     * 集成Handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 73 is posted by the playback thread when it reaches the last point. The box
            // can be unchecked here because this Handler, built in a field initializer of the
            // activity, runs on the thread that created the activity, the UI thread.
            if (msg.what == 69) {
            } else if (msg.what == 73) {
                cb_bofang.setChecked(false);
            }
        }
    };
    /**
     * 播放按钮
     */
    CheckBox cb_bofang;
    /**
     * 请求网络对象
     */
    private HttpUtil httpUtil;
    /**
     * 开始时间
     */
    String timeStart;
    /**
     * 结束时间
     */
    String timeStop;

    /**
     * Values given to speed by the three speed controls, smallest first. speed divides the
     * per-segment animation time in MyThread, so a larger value moves the car faster. init checks
     * the fast radio button after its listener is set, so speed is speeds[2] before any playback,
     * not the field's initial 20.
     */
    private int[] speeds = {500, 5000, 10000};
    /**
     * 弹出框使用的Button 适用于Popupwindow
     */
    private Button ib_default;

    private PopupWindow popupWindow;
    /**
     * 速度调节
     */
    private RadioGroup rg_speed;

    /**
     * 行程选择
     */
    Spinner mSpinner;
    /**
     * 时间
     */
    TextView tv1;
    /**
     * Made visible when bt1 starts a query and hidden at the end of every onPostExecute, whatever
     * the task type.
     */
    ProgressBar loadDate;
    /**
     * 现在时间的默认值
     */
    String timeStr;

    private Button btn_quan_ping;
    /**
     * Number of recent trips sent as topnum in the type 4 query; MyonClick sets it from the
     * spinner text before starting that query.
     */
    String diJiCiXinCheng;
    protected String getTrackLogResult;
    /**
     * Car image moved across the map during playback. It is created lazily on the UI thread, then
     * removed and re-added at the start point of each segment.
     */
    public ImageView ivCheZi;
    /**
     * Rows of the current track, one map of strings per point, filled by MyAsyncTask: "lat"/"lon"
     * hold the coordinates used for drawing, "gpsLat"/"gpsLon" those used for address lookup.
     * Indices line up with points and with the seek bar's progress.
     */
    List<Map<String, String>> list;
    private VerticalSeekBar mVerticalSeekBar;
    PopupWindow pop;
    /**
     * Selection panel: trajectory_choose shows it, while play, bt, bt1 and the back key hide it.
     */
    RelativeLayout rl_play;
    /**
     * One worker thread, so playback loops run one at a time in submission order; a newly queued
     * MyThread starts only after any earlier loop has returned.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playback);
        this.loadDate = (ProgressBar) findViewById(R.id.load_history_data);

        //处理4.4以下状态栏兼容
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.playback_head);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
            lp.height = DensityUtil.dip2px(this, 40);
            headLayout.setLayoutParams(lp);
        }
        findViewById(R.id.tv_return).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                PlaybackActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });

        seek = (SeekBar) findViewById(R.id.timeline);
        cb_bofang = (CheckBox) findViewById(R.id.ib_bofang);
        list = new ArrayList<Map<String, String>>();
        // initMap must run before initPop and init. It binds ib_default, which initPop gives a
        // listener, and the map-type check boxes that changeMap at the end of onCreate uses.
        initMap();

        initPop();
        init();
        Intent intent = getIntent();
        // Falls back to 1 when the extra is missing; the value goes into every track query URL.
        terid = intent.getIntExtra("terId", 1);

        SharedPreferences loginsharedPreferences = this.getSharedPreferences("loginInfo",
                Context.MODE_PRIVATE);

        userName = loginsharedPreferences.getString("userName",
                null);
        passWord = loginsharedPreferences.getString("passWord",
                null);

        SharedPreferences shared = getSharedPreferences(
                "map_change", Context.MODE_PRIVATE);
        int type = shared.getInt("type", 0);
        // Reapplies the last saved map type, 0 if none was saved; changeMap also writes it back.
        changeMap(type);

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        // Clearing isPlaying stops the playback loop after its current step.
        isPlaying = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isPlaying = false;
    }

    @Override
    protected void onDestroy() {
        isPlaying = false;
        // Interrupts the playback thread, which may be blocked in wait(); isPlaying is cleared first so
        // the loop won't continue.
        this.threadPool.shutdownNow();
        mMapView.onDestroy();

        SharedPreferences loginautoConfig = getSharedPreferences(
                "autoConfig", Context.MODE_PRIVATE);
        Editor logineditor = loginautoConfig.edit();
        // On destroy the autoConfig preferences get autoLogin set to true, and requests still
        // pending through httpUtil are cancelled before the activity goes away.
        logineditor.putBoolean("autoLogin", true);
        logineditor.commit();
        httpUtil.cancleHttpRequest();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences shared = getSharedPreferences(
                "map_change", Context.MODE_PRIVATE);
        int type = shared.getInt("type", 0);
        // Reapplies the saved map type on every restart, closing the map-type panel as well.
        changeMap(type);
    }

    /**
     * 更换地图类型
     *
     * @param type 0：普通地图，1：三维地图，2：卫星地图
     */
    private void changeMap(int type) {
        // The type is saved first, even for values other than 0 to 2. Such a value only closes the
        // panel and leaves the map as it was.
        SharedPreferences shared = getSharedPreferences(
                "map_change", Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putInt("type", type);
        editor.commit();
        map_change_play.setChecked(false);
        chang_play.setVisibility(View.GONE);

        mapChangeHidden = true;
        // Types 0 and 1 both use the normal map and differ only in overlook: 0 keeps it flat, 1
        // passes -180. Type 2 switches to satellite with a flat view. Each case ticks exactly one
        // of the three boxes.
        switch (type) {
            case 0:
                ordinary_map.setChecked(true);
                three_map.setChecked(false);
                satellite_map.setChecked(false);
                MapStatus ms = new MapStatus.Builder().overlook(0)
                        .build();
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newMapStatus(ms);
                mBaiduMap.animateMapStatus(u, 1000);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                ordinary_map.setChecked(false);
                three_map.setChecked(true);
                satellite_map.setChecked(false);
                MapStatus ms1 = new MapStatus.Builder()
                        .overlook(-180).build();
                MapStatusUpdate u1 = MapStatusUpdateFactory
                        .newMapStatus(ms1);
                mBaiduMap.animateMapStatus(u1, 1000);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case 2:
                ordinary_map.setChecked(false);
                three_map.setChecked(false);
                satellite_map.setChecked(true);
                MapStatus ms2 = new MapStatus.Builder().overlook(0)
                        .build();
                MapStatusUpdate u2 = MapStatusUpdateFactory
                        .newMapStatus(ms2);
                mBaiduMap.animateMapStatus(u2, 1000);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
        }
    }

    /**
     * 画Overlay
     * <p></p>
     * 道理：画overlay将所有的点画出来，然后让第几个点，显示小车
     */
    public void addCustomElementsDemo() {
        // points is rebuilt from list on each call. After a query with too few rows it stays
        // empty, so the play and seek handlers, which check points.size(), do nothing.
        points.clear();
        int len = list.size();
        // At least three rows are needed for the route to be drawn and for play to be enabled.
        if (len > 2) {
            cb_bofang.setClickable(true);
            for (int c = 0; c < len; c++) {
                String lat = list.get(c).get("lat");
                String lon = list.get(c).get("lon");
                // The Baidu-coordinate strings must parse. A value that doesn't throws out of this
                // method, and onPostExecute catches it.
                double x = Double.parseDouble(lat);
                double y = Double.parseDouble(lon);
                LatLng point = new LatLng(x, y);
                points.add(point);
            }
            // Clearing removes the earlier route, markers and playback line before the new route
            // is drawn.
            mBaiduMap.clear();
            OverlayOptions ooPolyline = new PolylineOptions().width(7)
                    .color(Color.BLUE)
                    .points(points);
            mBaiduMap.addOverlay(ooPolyline);
            // Fits the camera to every point. It has to come after points is filled, since that
            // handler does nothing while points is empty.
            btn_quan_ping.performClick();

            OverlayOptions option = new MarkerOptions().position(points.get(0)).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.starting_point));
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

            OverlayOptions optionEnd = new MarkerOptions()
                    .position(points.get(points.size() - 1))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ending_point));
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(optionEnd);

            // 设置seekbar的最大进度值
            seek.setMax(list.size() - 1);
        } else {
            cb_bofang.setClickable(false);
            MyToast.makeText(getS(R.string.thistime_no_record));
        }

    }

    /**
     * 初始化地图类型修改，放大缩小
     * <p></p>
     * 地图类型，满足一些用户习惯和需求！
     */
    public void initMap() {

        mMapView = (MapView) findViewById(R.id.bmapView);
        Intent i = getIntent();

        String longitude = i.getStringExtra("longitude");
        String latitude = i.getStringExtra("latitude");
        TerName = i.getStringExtra("TerName");
        map_change_play = (CheckBox) findViewById(R.id.map_change_play);
        chang_play = (RelativeLayout) findViewById(R.id.chang_play);
        ordinary_map = (CheckBox) findViewById(R.id.ordinary_map);
        three_map = (CheckBox) findViewById(R.id.three_map);
        satellite_map = (CheckBox) findViewById(R.id.satellite_map);

        httpUtil = new HttpUtil(PlaybackActivity.this
                .getApplicationContext());
        // The latitude and longitude extras must be present and numeric; otherwise parseDouble
        // throws and onCreate fails.
        LatLng ll = new LatLng(Double.parseDouble(latitude),
                Double.parseDouble(longitude));// 移动到那个位置
        mBaiduMap = mMapView.getMap();
        OverlayOptions option = new MarkerOptions().position(ll).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.driving_type));
        mBaiduMap.addOverlay(option);
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.setMapStatus(status);
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.animateMapStatus(u);
        // Looks for the MapView's built-in ZoomControls child and hides it, so only the two custom
        // buttons below change the zoom.
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int c = 0; c < childCount; c++) {
            View child = mMapView.getChildAt(c);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        final RelativeLayout zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        final RelativeLayout zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);
        zoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zooming in is allowed while the level is at most 18, zooming out while it is
                // above 4. Past either limit a toast is shown instead.
                if (mBaiduMap.getMapStatus().zoom <= 18) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                    zoomOut.setEnabled(true);
                } else {
                    MyToast.makeText("已经放至最大！");
                }
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBaiduMap.getMapStatus().zoom > 4) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                    zoomIn.setEnabled(true);
                } else {
                    MyToast.makeText("已经缩至最小！");
                }
            }
        });
        ib_default = (Button) this.findViewById(R.id.ib_default);

    }

    /**
     * 初始化popupWindow
     * <p></p>
     * 用来速率调节
     */
    public void initPop() {
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        View view = LayoutInflater.from(this).inflate(R.layout.popowindow_seekbar, null);
        int height = DensityUtil.dip2px(this, 150);
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, height, true);
        popupWindow.setTouchable(true);
        // 竖向拖动条
        mVerticalSeekBar = (VerticalSeekBar) view.findViewById(R.id.vertical_Seekbar);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.guiji_speed_play_bg));
        // Each tap steps through a cycle chosen by the current label. jikuai sets speeds[0] and
        // shows moren, moren sets speeds[1] and shows jiaokuai, and jiaokuai sets speeds[2] and
        // shows jikuai. A label matching none of the three changes nothing.
        ib_default.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button speedBtn = (Button) v;
                if (speedBtn.getText().equals(getS(R.string.jikuai_text))) {
                    speed = speeds[0];
                    speedBtn.setText(R.string.moren_text);
                } else if (speedBtn.getText().equals(getS(R.string.jiaokuai_text))) {
                    speed = speeds[2];
                    speedBtn.setText(R.string.jikuai_text);
                } else if (speedBtn.getText().equals(getS(R.string.moren_text))) {
                    speed = speeds[1];
                    speedBtn.setText(R.string.jiaokuai_text);
                }
            }
        });

        mVerticalSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Log.e("tag","progress=" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0, 1 and 2 pick the three speeds; any other progress leaves speed as it
                // is.
                switch (progress) {
                    case 0:
                        speed = speeds[0];
                        break;
                    case 1:
                        speed = speeds[1];
                        break;
                    case 2:
                        speed = speeds[2];
                        break;
                }
            }
        });
    }

    /**
     * 初始化信息
     * <p></p>
     * 里程，行程，形成时间
     */
    public void init() {
        // isPlaying starts true here, but no loop runs until play is pressed or the seek bar is
        // released.
        isPlaying = true;
        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar restarts playback from the chosen point: i jumps to the
                // progress, the map centres on that point and a new loop is queued.
                // onStartTrackingTouch cleared isPlaying, so a running loop exits after its
                // current step before the queued one starts.
                isPlaying = true;
                if (points != null && points.size() > 0) {
                    i = seek.getProgress();
                    // Keeps i a valid index should the progress ever equal the row count.
                    if (i == list.size()) {
                        i--;
                    }
                    MapStatusUpdate status = MapStatusUpdateFactory
                            .newLatLng(points.get(i));
                    mBaiduMap.setMapStatus(status);
                    if (mInfoWindow != null) {
                        mBaiduMap.hideInfoWindow();

                    }
                    // This sum starts at index 1, leaving out the first row's value. For example,
                    // Mileage values 0.5, 0.2 and 0.3 with i = 2 give 0.2 + 0.3 = 0.5.
                    currentMileage = 0;
                    for (int y = 0; y <= i; y++) {
                        if (y > 0) {

                            currentMileage += Double.parseDouble(list.get(y).get("Mileage"));
                        }

                    }
                    threadPool.execute(new MyThread());
                    cb_bofang.setChecked(true);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        mSpinner = (Spinner) this.findViewById(R.id.spinner_popu);
        rg_speed = (RadioGroup) this.findViewById(R.id.rg_speed);
        rg_speed.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // fast, normal and slow pick speeds[2], speeds[1] and speeds[0] respectively.
                switch (checkedId) {
                    case R.id.rb_fast:
                        speed = speeds[2];
                        break;
                    case R.id.rb_normal:
                        speed = speeds[1];
                        break;
                    case R.id.rb_slow:
                        speed = speeds[0];
                        break;
                }
            }
        });
        btn_quan_ping = (Button) findViewById(R.id.btn_quan_ping);
        btn_quan_ping.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds bounds over every point and animates the camera to show them all; with no
                // points nothing happens.
                if (points.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < points.size(); i++) {
                        builder.include(points.get(i));
                    }
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }
        });
        ((RadioButton)this.findViewById(R.id.rb_fast)).setChecked(true);

        tv1 = (TextView) this.findViewById(R.id.tv2_popu);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item);

        // Eleven choices: the first four are trip counts and the rest are hour or day ranges
        // ending at the time in tv1. The position decides whether tv1 is enabled, and the text
        // decides the query bt1 runs.
        String level[] = {getS(R.string.xingcheng_current), getS(R.string.xingcheng_one), getS(R.string.xingcheng_three),
                getS(R.string.xingcheng_five), getS(R.string.hour1_guiji),
                getS(R.string.hour3_guiji), getS(R.string.hour6_guiji),
                getS(R.string.hour12_guiji), getS(R.string.day1_guiji),
                getS(R.string.day2_guiji), getS(R.string.day3_guiji)};
        for (int c = 0; c < level.length; c++) {
            adapter.add(level[c]);
        }

        adapter.setDropDownViewResource(R.layout.simple_spinner_items);
        mSpinner.setAdapter(adapter);
        // Restores the last queried position, 1 if none is stored. bt1 saves the position under
        // the same key each time it queries.
        final int SPINNER_SELECT = SPUtils.getInt(this,"PLAY_BACK_SPINNER_SELECT",1);
        mSpinner.setSelection(SPINNER_SELECT);

        // 设置第一次不可点击
        tv1.setEnabled(false);

        mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 are trip queries that don't read tv1, so the time field is
                // enabled only for the range choices from position 4 on.
                if (position <= 3) {
                    tv1.setEnabled(false);
                } else {
                    tv1.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Minute-precision current time, used both as the displayed end time and as the picker's
        // starting value.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        timeStr = formatter.format(date);// 要显示的时间
        tv1.setText(timeStr);

    }

    /**
     * 速度播放
     */
    public void speedPlayback() {

    }

    public void MyonClick(View v) {
        switch (v.getId()) {
            // Opens the selection panel. Playback stops, the end time resets to now and the
            // map-type panel closes.
            case R.id.trajectory_choose:
                System.out.println("ssssss");
                isPlaying = false;
                cb_bofang.setChecked(false);
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                timeStr = formatter.format(date);// 要显示的时间
                tv1.setText(timeStr);

                rl_play.setVisibility(View.VISIBLE);
                chang_play.setVisibility(View.GONE);
                break;

            // A CheckBox has already toggled when its click handler runs, so checked here means
            // play was just pressed.
            case R.id.ib_bofang:
                rl_play.setVisibility(View.GONE);
                if (points != null && points.size() > 0) {
                    if (cb_bofang.isChecked()) {
                        // 播放
                        if (mInfoWindow != null) {
                            mBaiduMap.hideInfoWindow();
                        }
                        // When i sits at the last index, play starts over from the first point.
                        if (i == seek.getMax()) {
                            i = 0;
                        }
                        isPlaying = true;
                        // The single-thread executor starts this loop only after any earlier loop
                        // has returned.
                        threadPool.execute(new MyThread());
                    } else {
                        // 暂停
                        isPlaying = false;
                        // count fixes which point the type 1 task looks up and where the info
                        // window is placed.
                        count = seek.getProgress();
                        new MyAsyncTask(1).execute();
                    }
                }
                break;
            case R.id.map_change_play:
                // Toggles the map-type panel; mapChangeHidden tracks its state, and changeMap also
                // resets it to hidden.
                if (mapChangeHidden) {
                    mapChangeHidden = false;
                    chang_play.setVisibility(View.VISIBLE);
                } else {
                    mapChangeHidden = true;
                    chang_play.setVisibility(View.GONE);
                }

                break;
            case R.id.ordinary_map:
                changeMap(0);
                break;
            case R.id.three_map:
                changeMap(1);
                break;
            case R.id.satellite_map:
                changeMap(2);
                break;
            case R.id.rl_time:
                // Opens the date-time picker at timeStr, passing tv1 as its target view.
                DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(
                        PlaybackActivity.this, timeStr);
                dateTimePickDialogUtil.dateTimePickDialog(tv1);
                break;
            case R.id.bt:
                rl_play.setVisibility(View.GONE);
                break;
            case R.id.bt1:

                // Starts a new query: the map is cleared, playback returns to index 0, the loader
                // shows and the panel closes.
                mBaiduMap.clear();
                this.i = 0;
                seek.setProgress(0);
                loadDate.setVisibility(View.VISIBLE);
                rl_play.setVisibility(View.GONE);

                // 记录当前选择的小时
                SPUtils.putInt(this, "PLAY_BACK_SPINNER_SELECT", mSpinner.getSelectedItemPosition());
                // The spinner text, not its position, picks the query. Text containing the
                // xingcheng_text string runs the recent-trip query (type 4) with topnum 10, 11, 13
                // or 15. Any other text runs the time-range query (type 0). Text that contains
                // that string but equals none of the four leaves diJiCiXinCheng at its previous
                // value.
                String spinnerText = mSpinner.getSelectedItem().toString();

                if (spinnerText.contains(getS(R.string.xingcheng_text))) {

                    if (spinnerText.equals(getS(R.string.xingcheng_current))) {
                        diJiCiXinCheng = "10";
                    } else if (spinnerText.equals(getS(R.string.xingcheng_one))) {
                        diJiCiXinCheng = "11";
                    } else if (spinnerText.equals(getS(R.string.xingcheng_three))) {
                        diJiCiXinCheng = "13";
                    } else if (spinnerText.equals(getS(R.string.xingcheng_five))) {
                        diJiCiXinCheng = "15";
                    }

                    // The choose view stays hidden until onPostExecute shows it again.
                    findViewById(R.id.trajectory_choose).setVisibility(View.GONE);
                    new MyAsyncTask(4).execute();
                    cb_bofang.setClickable(false);


                } else {
                    // The start time is derived from tv1's end time and the chosen range; the end
                    // time is tv1's text exactly as shown.
                    this.timeStart = BaiduMapUtil.getPlaybackStartTime(tv1.getText()
                            .toString(), spinnerText);
                    this.timeStop = tv1.getText().toString();
                    new MyAsyncTask(0).execute();

                    cb_bofang.setClickable(false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 键盘监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the selection panel if it is open, otherwise it finishes with the
        // reverse slide. Either way the key is consumed; other keys go to the superclass.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rl_play.getVisibility() == View.VISIBLE) {
                rl_play.setVisibility(View.GONE);
            } else {
                finish();
                PlaybackActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

    /**
     * 画mInfoWindow图层
     *
     * @param point 点的Double
     * @param map   显示标题的数据
     */
    public void showIFW(final Double[] point, final HashMap<String, String> map) {
        // Builds the window's view from map, which needs UploadDt, CnAddress, LocateType and
        // Speed, and from currentMileage formatted to two decimals (3.456 becomes 3.46).
        View view = View.inflate(this, R.layout.playback_item, null);
        RelativeLayout layout = new RelativeLayout(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
        DecimalFormat df = new DecimalFormat("0.00");
        String text = df.format(currentMileage);
        tv_address.setText(map.get("CnAddress"));
        // UploadDt must be present; its T separator is shown as a space.
        tv_time.setText(map.get("UploadDt").replace('T', ' '));

        //设置位置来源
        String mLocateType = "";
        // LocateType codes 0, 1, 2, 4, 5 and 8 get labels. Any other number gives an empty label,
        // and a non-numeric value throws NumberFormatException.
        if (map.get("LocateType") == null || map.get("LocateType").equals("")) {
            mLocateType = "";
        } else {
            switch (Integer.parseInt(map.get("LocateType"))) {
                case 0:
                    mLocateType = "未知";
                    break;
                case 1:
                    mLocateType = "GPS";
                    break;
                case 2:
                    mLocateType = getS(R.string.base_station);
                    break;
                case 4:
                    mLocateType = getS(R.string.beidou_station);
                    break;
                case 5:
                    mLocateType = getS(R.string.gps_beidou_station);
                    break;
                case 8:
                    mLocateType = "格洛纳斯";
                    break;
            }
        }

        tv_type.setText(mLocateType);
        tv_speed.setText(map.get("Speed"));
        tv_title.setText(TerName);
        layout.addView(view);
        // This branch is chosen by the length of the total mile's string; the current mileage is
        // cut to four characters, but never into its whole kilometres (text always ends in a
        // separator and two decimals).
        if (mile.toString().length() > 4) {
            // Example: mile 123.45 is six characters, so currentMileage 56.78 ("56.78") shows as
            // "56.7" and "1234.56" as "1234". With mile 0.0, which is three characters, the full
            // "56.78" is shown. The toast appears on every call.
            MyToast.makeText(getS(R.string.total_mileage_text) + ":"
                    + text.substring(0, Math.max(4, text.length() - 3)) + "km");
            tv_mileage.setText(getS(R.string.mileage_text) + ":"
                    + text.substring(0, Math.max(4, text.length() - 3)) + "km");
        } else {
            MyToast.makeText(getS(R.string.total_mileage_text) + ":"
                    + text + "km");
            tv_mileage.setText(getS(R.string.mileage_text) + text
                    + "km");
        }

        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view),
                new LatLng(point[0], point[1]), -17,
                new InfoWindow.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick() {

                    }
                });
        // Shown only while the play box is unchecked; during playback the window is built but not
        // displayed.
        if (!cb_bofang.isChecked()) {
            mBaiduMap.showInfoWindow(mInfoWindow);

        }

        // Map taps toggle the window. A tap hides it and drops mInfoWindow. The next tap rebuilds
        // it for the same point by calling this method again, which also shows the toast again and
        // re-registers this listener.
        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // 隐藏窗口
                if (mInfoWindow != null) {
                    mBaiduMap.hideInfoWindow();
                    mInfoWindow = null;
                } else {
                    // 显示窗口
                    showIFW(point, map);
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

    }

    /**
     * 小车方向图片
     */
    int[] icon = {R.drawable.direction_1, R.drawable.direction_2,
            R.drawable.direction_3, R.drawable.direction_4,
            R.drawable.direction_5, R.drawable.direction_6,
            R.drawable.direction_7, R.drawable.direction_8};
    /**
     * 小车图片
     */
    int imageCheZi = R.drawable.driving_type;
    /**
     * Playback loop run on the single-thread executor. It advances i through the points while isPlaying
     * is true, drawing the travelled line and animating the car from the previous point to the
     * current one.
     */
    public class MyThread implements Runnable {
        /**
         * Kept in a field because the anonymous Runnable and listener below need this task as the
         * monitor; inside them this would mean the inner object.
         */
        private MyThread myThread = this;

        /**
         * Runs on the submitting thread. It removes the fixed car marker left at the end of an
         * earlier loop, so only the animated image shows while playing.
         */
        public MyThread() {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            speedPlayback();
        }

        /**
         * Heading in degrees of the last finished segment, starting at 0 (north). Each segment's
         * image is first turned by it, then the animation adds the difference.
         */
        private double directionOld;
        /**
         * Set when the current segment's animation has ended; guarded by myThread.
         */
        private boolean moved;

        @SuppressLint("NewApi") @Override
        public void run() {
            try {
                // Short delay before the loop, letting the caller finish state changes such as
                // setChecked before playback reads isPlaying.
                SystemClock.sleep(100);
                while (isPlaying) {
                    // Reaching the last index ends playback: the flag is cleared, message 73
                    // unchecks the box, and the last point's address is fetched. The rest of this
                    // pass still runs. Since i then equals points.size() - 1, it takes the final
                    // branch that swaps the image for a fixed marker.
                    if (i == seek.getMax()) {
                        isPlaying = false;
                        Message msg = mHandler.obtainMessage();
                        msg.what = 73;
                        mHandler.sendMessage(msg);
                        seek.setProgress(i);
                        count = i;
                        new MyAsyncTask(1).execute();
                    }

                    //计算方向
                    direction = 0;
                    // The field direction gets a 0 to 7 sector from the row's compass value, or 0
                    // when Direct is empty. The image's rotation below is computed from the two
                    // coordinates instead.
                    String Direct = list.get(i).get("Direct");
                    if (Direct != null && !Direct.equals("")) {
                        int d = Integer.parseInt(Direct);
                        direction = chooseDirection(d);
                    }

                    // The lock is held across the drawing of both the overlay and the car for one
                    // step; it is released at the end of the step, or in the catch below when the
                    // step fails.
                    lock.lock();
                    //画轨迹
                    List<LatLng> currentLine = new ArrayList<LatLng>();
                    // The bound i + 2, together with the break once c > i, copies rows 0 to i, so
                    // the line has i + 1 points. At i = 0 it has one point and no line is added.
                    for (int c = 0; c < i + 2; c++) {
                        if (c > i) {
                            break;
                        }
                        String lat = list.get(c).get("lat");
                        String lon = list.get(c).get("lon");
                        double x = Double.parseDouble(lat);
                        double y = Double.parseDouble(lon);
                        LatLng point = new LatLng(x, y);
                        currentLine.add(point);
                    }
                    Overlay oldLine = null;
                    if (currentLineOverlay != null) {
                        oldLine = currentLineOverlay;
                    }
                    // The new line is added before the old one is removed, so a travelled line
                    // stays on the map between the two calls.
                    if (currentLine.size() >= 2) {
                        PolylineOptions currentLineOverlayOption = new PolylineOptions()
                                .width(3).color(Color.GREEN)
                                .points(currentLine);
                        currentLineOverlay = mBaiduMap
                                .addOverlay(currentLineOverlayOption);

                    }
                    if (oldLine != null) {
                        oldLine.remove();
                    }

                    //计算总里程
                        // Mileage is recomputed as the sum of the "Mileage" values from index 0
                        // through i each step; every entry must parse as a double or the loop ends
                        // in the catch below.
                        currentMileage = 0;
                        for (int k = 0; k < i + 1; k++) {

                            currentMileage += Double
                                    .parseDouble(list.get(k).get("Mileage"));

                        }
                    // Each index before the last animates a segment from point i - 1 to point i;
                    // the last index takes the else branch.
                    if (i < points.size() - 1) {
                        //获取当前点，前一个点
                        if (i == 0) {
                            // Index 0 has no previous point, so this pass only advances i. The
                            // lock is released here because continue skips the unlock further
                            // down.
                            lock.unlock();
                            i++;
                            continue;
                        }

                        final LatLng latlng = points.get(i - 1);
                        final LatLng latlng1 = points.get(i);
                        // The screen positions of both ends give the pixel offsets of the move.
                        // Only their difference is used, so a pan at the same zoom doesn't change
                        // it.
                        final Point point1 = mBaiduMap.getProjection().toScreenLocation(latlng);
                        final Point point2 = mBaiduMap.getProjection().toScreenLocation(latlng1);
                        int mapViewWidth = mMapView.getWidth();
                        int mapViewHeight = mMapView.getHeight();
                        // When the target point lies outside the visible map, the camera is
                        // centred on it and the thread sleeps 500 ms so the pan can run before the
                        // car moves.
                        if (point2.x < 0 || point2.x > mapViewWidth || point2.y < 0
                                || point2.y > mapViewHeight) {
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng1));
                            SystemClock.sleep(500);
                        }
                        //更改小车的动画
                        moved = false;
                        // All view work is posted to the UI thread, while this thread goes on to
                        // block until the animation ends.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (ivCheZi == null) {
                                    ivCheZi = new ImageView(PlaybackActivity.this);
                                    ivCheZi.setImageResource(R.drawable.driving_type);
                                }

                                if (ivCheZi != null) {
                                    mMapView.removeView(ivCheZi);
                                }

                                float zoomLevel = mBaiduMap.getMapStatus().zoom;
                                // Bearing in degrees clockwise from north, taken from the
                                // coordinate deltas. A move where only longitude rises gives 90; a
                                // move where only latitude falls gives atan2(0, negative) = 180.
                                final double direction = Math.atan2(latlng1.longitude - latlng.longitude, latlng1.latitude - latlng.latitude) * 180 / Math.PI;

                                double distance = DistanceUtil.getDistance(latlng, latlng1);
                                // Time in ms grows with distance and zoom and shrinks with speed.
                                // At zoom 14, 100 m at speed 500 gives 100 * 1000 / (500 * 1) =
                                // 200 ms, and at speed 5000 it gives 20 ms. At zoom 18 the divisor
                                // is 500 * 14 / 18, about 389, giving about 257 ms. Anything over
                                // 1500 ms is capped, e.g. 1000 m at speed 500 (2000 ms).
                                long animationTime1 = (long) (distance * 1000 / (speed * (14.0F / zoomLevel)));

                                if (animationTime1 > 1500) {
                                    animationTime1 = 1500;
                                }
                                // Duration 0 makes the turn instant. With directionOld 90 and
                                // direction 180, the image matrix turns the car by 90 and this
                                // animator adds another 90, so it faces 180.
                                ObjectAnimator rotateObj = ObjectAnimator.ofFloat(ivCheZi, "rotation", 0.0F,
                                        (float) (direction - directionOld));
                                rotateObj.setDuration(0);
                                ObjectAnimator anim1 = ObjectAnimator.ofFloat(ivCheZi, "translationX", 0.0F,
                                        (float) (point2.x - point1.x));
                                anim1.setDuration(animationTime1);
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(ivCheZi, "translationY", 0.0F,
                                        (float) (point2.y - point1.y));
                                anim2.setDuration(animationTime1);

                                // Only the translationX animator signals the end; the two
                                // translations share the same duration.
                                anim1.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        synchronized (myThread) {
                                            moved = true;
                                            myThread.notify();
                                        }
                                        directionOld = direction;
                                    }
                                });
                                Matrix matrix = new Matrix();
                                // Measuring with unspecified size gives the image's natural size,
                                // so the matrix turns it about its middle.
                                ivCheZi.measure(0, 0);
                                ivCheZi.setScaleType(ScaleType.MATRIX);
                                matrix.postRotate((float) directionOld, (ivCheZi.getMeasuredWidth() / 2),
                                        (ivCheZi.getMeasuredHeight() / 2));
                                ivCheZi.setImageMatrix(matrix);

                                // 将ImageView 添加到地图上，水平、垂直居中
                                mMapView.addView(
                                        ivCheZi,
                                        new MapViewLayoutParams.Builder()
                                                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                                                .position(latlng)
                                                .align(MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL,
                                                        MapViewLayoutParams.ALIGN_CENTER_VERTICAL).build());
                                mMapView.refreshDrawableState();

                                // The three animators start together with linear timing, so the
                                // car crosses the segment at a constant rate.
                                AnimatorSet mAnimatorSet = new AnimatorSet();
                                mAnimatorSet.setInterpolator(new LinearInterpolator());
                                mAnimatorSet.playTogether(anim1, anim2, rotateObj);
                                mAnimatorSet.start();
                            };
                        });
                        synchronized (myThread) {
                            // Blocks the playback thread until the translationX animation on the
                            // UI thread ends and calls notify on this same object; without that
                            // listener firing, the loop never advances to the next point. moved
                            // tells whether it has already ended before this wait began.
                            while (!moved) {
                                myThread.wait();
                            }
                        }
                    } else {
                        //移除小车的动画图层
                        if (ivCheZi != null) {
                            // At the last index the moving image is removed and a fixed car
                            // marker, centred on its anchor, is placed on the final point. The
                            // next MyThread's constructor removes that marker.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mMapView.removeView(ivCheZi);
                                }
                            });
                        }

                        LatLng point = points.get(i);
                        if (marker != null) {
                            marker.remove();
                            marker = null;
                        }
                        OverlayOptions option = new MarkerOptions().position(point)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(imageCheZi));
                        marker = (Marker) mBaiduMap.addOverlay(option);

                    }

                    lock.unlock();

                    // i stops at the last index so list and points are never read past their end.
                    // The loop then ends because isPlaying was cleared at the top of this pass.
                    if (i != seek.getMax()) {
                        //最后一个点不++，怕越界了
                        i++;
                    }
                    // Progress follows i, so the seek bar points at the point that will be drawn
                    // next.
                    if (i < list.size()) {
                        seek.setProgress(i);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends the loop, including the interrupt that shutdownNow delivers
                // during wait. The lock is released only if this thread still holds it, since the
                // failing step may come before the lock or after the unlock.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
                // A step that fails while playing stops playback: the play box unchecks and the
                // user is told.
                if (isPlaying) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            cb_bofang.setChecked(false);
                            MyToast.makeText("轨迹回放出错");
                        }
                    });
                }
            }
        }

    }

    /**
     * 网络加载数据 ASyncTask
     * type 0历史记录
     * type 1当地地址
     * type 2第一个地址
     * type 3最后一个地址
     * type 4最近行程
     */
    public class MyAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Chooses the request made in doInBackground and how onPostExecute uses its result. Any
         * value other than 0 to 4 returns null and only hides the loader.
         */
        int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected String doInBackground(String... params) {
            if (type == 0) {

                try {
                    // The spaces are encoded for the URL.
                    timeStart = timeStart.replace(" ", "%20");
                    timeStop = timeStop.replace(" ", "%20");

                    // The response must be a JSON array with every field read below. A parse error
                    // or missing field lands in the catch, the task returns null, and
                    // onPostExecute reports no record.
                    String result = httpUtil.executeVolley("get", "tracklog/gettracklog?terid="
                            + terid + "&excLocateType=2&locateTime1=" + timeStart + "&locateTime2="
                            + timeStop + "&key=YOUR_API_KEY", null);
                    // list is cleared and mile reset before parsing, so a response that fails
                    // part-way leaves only the rows read before the error.
                    list.clear();
                    mile = 0.0;
                    JSONArray array = new JSONArray(result);
                    int pointCount = array.length();
                    // At most 9999 points are read; any further elements of the array are ignored.
                    if (pointCount > 9999) {
                        pointCount = 9999;
                    }
                    for (int c = 0; c < pointCount; c++) {
                        JSONObject obj = array.getJSONObject(c);
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("gpsLon", obj.getString("Longitude"));
                        map1.put("gpsLat", obj.getString("Latitude"));
                        // The time's T and Z are both replaced with spaces before it is stored.
                        String mLocateTime = obj.getString("LocateTime").replace("T", " ").replace("Z", " ");
                        map1.put("LocateTime", mLocateTime);
                        map1.put("LocateType", obj.getString("LocateType"));
                        map1.put("Speed", obj.getString("Speed"));
                        map1.put("lonGG", obj.getString("MLongitude"));
                        map1.put("latGG", obj.getString("MLatitude"));
                        // 百度的坐标 用来画线
                        map1.put("lon", obj.getString("BLongitude"));
                        map1.put("lat", obj.getString("BLatitude"));
                        map1.put("TrackLogId", obj.getString("TracklogID"));
                        map1.put("Direct", obj.getString("Direction"));
                        // A point without a mileage counts 0.
                        map1.put("Mileage", obj.optDouble("Mileage", 0) + "");
                        // mile sums every point's Mileage, with missing values counted as 0, and
                        // is compared by length in showIFW.
                        mile += obj.optDouble("Mileage", 0);
                        list.add(map1);
                    }
                    return "ok";

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (type == 1 && list.size() > 0) {
                // Type 1 reverse-geocodes the row at count using gpsLat and gpsLon, not the Baidu
                // coordinates used for drawing. With an empty list the method falls through and
                // returns null.
                String result = httpUtil.executeVolley(
                        "get",
                        "geocoder/getaddress?lat=" + list.get(count).get("gpsLat") + "&lng="
                                + list.get(count).get("gpsLon")
                                + "&poiCount=2&key=YOUR_API_KEY", null);
                return result;

            } else if (type == 2 && list.size() > 0) {
                String result = httpUtil.executeVolley(
                        "get",
                        "geocoder/getaddress?lat=" + list.get(0).get("gpsLat") + "&lng="
                                + list.get(i).get("gpsLon")
                                + "&poiCount=2&key=YOUR_API_KEY", null);
                return result;

            } else if (type == 3 && list.size() > 0) {
                String result = httpUtil.executeVolley(
                        "get",
                        "geocoder/getaddress?lat="
                                + list.get(list.size() - 1).get("gpsLat") + "&lng="
                                + list.get(i).get("gpsLon")
                                + "&poiCount=2&key=YOUR_API_KEY", null);
                return result;

            } else if (type == 4) {
                try {
                    // Type 4 asks for the latest diJiCiXinCheng trips. The response is an object
                    // whose TrackPointList field holds point records parsed exactly as in type 0;
                    // a missing field makes the JSONArray constructor throw into the catch.
                    String result = httpUtil.executeVolley("get",
                            "tracklog/getlist?terid=" + terid + "&topnum="
                                    + diJiCiXinCheng + "&key=YOUR_API_KEY&excLocateType=2", null);
                    list.clear();
                    mile = 0.0;
                    JSONObject obj = new JSONObject(result);
                    JSONArray array = new JSONArray(obj.optString("TrackPointList"));
                    int pointCount = array.length();
                    if (pointCount > 9999) {
                        pointCount = 9999;
                    }
                    for (int c = 0; c < pointCount; c++) {
                        JSONObject obj1 = array.getJSONObject(c);
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("gpsLon", obj1.getString("Longitude"));
                        map1.put("gpsLat", obj1.getString("Latitude"));
                        String mLocateTime = obj1.getString("LocateTime").replace("T", " ").replace("Z", " ");
                        map1.put("LocateTime", mLocateTime);
                        map1.put("LocateType", obj1.getString("LocateType"));
                        map1.put("Speed", obj1.getString("Speed"));
                        map1.put("lonGG", obj1.getString("MLongitude"));
                        map1.put("latGG", obj1.getString("MLatitude"));
                        // 百度的坐标 用来画线
                        map1.put("lon", obj1.getString("BLongitude"));
                        map1.put("lat", obj1.getString("BLatitude"));
                        map1.put("TrackLogId", obj1.getString("TracklogID"));
                        map1.put("Direct", obj1.getString("Direction"));
                        map1.put("Mileage", obj1.optDouble("Mileage", 0) + "");
                        mile += obj1.optDouble("Mileage", 0);
                        list.add(map1);
                    }
                    return "ok";
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Types 0 and 4 show the choose view again. On "ok" the route is drawn, and if drawing
            // fails on an unparsable coordinate, points is cleared so play stays inert. Any other
            // result reports no record and simulates a tap on the choose view.
            if (type == 0 || type == 4) {
                findViewById(R.id.trajectory_choose).setVisibility(View.VISIBLE);
                if (result != null && result.equals("ok")) {
                    cb_bofang.setClickable(true);
                    try {
                        addCustomElementsDemo();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A point whose coordinates don't parse: no track is left to play.
                        points.clear();
                        MyToast.makeText(PlaybackActivity.this.getS(R.string.not_seach_no_record));
                    }
                } else {
                    cb_bofang.setClickable(false);
                    MyToast.makeText(PlaybackActivity.this.getS(R.string.not_seach_no_record));
                    findViewById(R.id.trajectory_choose).performClick();
                }
            } else if (type == 1) {

                // An address is shown only for a non-empty result that contains neither of the
                // server's two error phrases. Its first and last characters are stripped, so a
                // quoted string loses its quotes.
                if (result != null && !result.equals("")
                        && !result.contains("没有查询到数据")
                        && !result.contains("查询出错")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The point whose address was fetched (count): after a pause the playback
                    // thread still finishes its step and moves i on.
                    map.put("UploadDt", list.get(count).get("LocateTime"));
                    map.put("CnAddress", result.substring(1, result.length() - 1));
                    map.put("LocateType", list.get(count).get("LocateType"));
                    map.put("Speed", getS(R.string.speed_text) + list.get(count).get("Speed") + "Km/h");
                    // points and list share indices, so count locates the same point in both.
                    double lat = points.get(count).latitude;
                    double lon = points.get(count).longitude;
                    Double[] latlon = {lat, lon};
                    showIFW(latlon, map);
                }

            } else if (type == 2) {
                if (result != null && !result.equals("")) {

                }

            } else if (type == 3) {
                if (result != null && !result.equals("")) {

                }
            }
            // The loader hides after every task type, whether the request succeeded or not.
            loadDate.setVisibility(View.GONE);
        }

    }

    /**
     * 判断指南针
     *
     * @param jiaodu
     * @return
     */
    public int chooseDirection(int jiaodu) {
        // Maps a compass angle in degrees to one of eight 45-degree sectors. 23 to 67 gives 1, 68
        // to 112 gives 2, and so on up to 293 to 337, which gives 7; 338 and above, below 23, and
        // negative angles give 0. For example, 90 gives 2, 200 gives 4 and 350 gives 0.
        int direction = 0;
        if (jiaodu < 338 && jiaodu >= 23) {
            if (jiaodu >= 23 && jiaodu < 68) {
                // 东北
                direction = 1;
            } else if (jiaodu >= 68 && jiaodu < 113) {
                // 东
                direction = 2;
            } else if (jiaodu >= 113 && jiaodu < 158) {
                // 东南
                direction = 3;
            } else if (jiaodu >= 158 && jiaodu < 203) {
                // 南
                direction = 4;
            } else if (jiaodu >= 203 && jiaodu < 248) {
                // 西南
                direction = 5;
            } else if (jiaodu >= 248 && jiaodu < 293) {
                // 西
                direction = 6;
            } else if (jiaodu >= 293 && jiaodu < 338) {
                // 西北
                direction = 7;
            }

        } else {
            // 北
            direction = 0;
        }

        return direction;
    }
}
