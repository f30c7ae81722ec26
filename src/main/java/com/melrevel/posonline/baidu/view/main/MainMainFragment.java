/*
 * Shows a home screen with an auto-advancing banner pager, its dot indicators, and three grids of
 * icon tiles: recent operations from LastOperationSql, quick navigation parsed from raw resource
 * normal, and further items parsed from raw resource other. onCreateView decodes the banner
 * bitmaps first, then runs initView, initListen, initViewPager and initGridView in that order,
 * since each later step uses views the earlier ones found or built. A "wkel_addHomeIcon"
 * broadcast, received between onStart and onStop, rebuilds the recent grid from
 * MyApplication.getHomeList(). Tile taps go through the static doClick, which relies on the static
 * mActivity and orderBiz set while a view is created. Decoded bitmaps are kept in bitmapS and
 * recycled in onDestroy.
 */
package com.melrevel.posonline.baidu.view.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.adapter.AdvertisementPageAdapter;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.biz.DeviceOrderBiz;
import com.melrevel.posonline.baidu.biz.MainTopBiz;
import com.melrevel.posonline.baidu.custom.ImageCircle;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.custom.ImprovedSwipeLayout;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.custom.ScrollViewContainer;
import com.melrevel.posonline.baidu.dao.LastOperationSql;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.service.PushService;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.ImageUtil;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.util.Tools;
import com.melrevel.posonline.baidu.view.MainActivity;
import com.melrevel.posonline.baidu.view.about.AboutActivity;
import com.melrevel.posonline.baidu.view.device.MainDeviceManagerFragment;
import com.melrevel.posonline.baidu.view.devicelist.DevicelistActivity;
import com.melrevel.posonline.baidu.view.head.HeadRelativeLayout;
import com.melrevel.posonline.baidu.view.head.MeChangePassword;
import com.melrevel.posonline.baidu.view.location.ElectronicFenceActivity;
import com.melrevel.posonline.baidu.view.location.MainLocationServerFragment;
import com.melrevel.posonline.baidu.view.login.LoginActivity;
import com.melrevel.posonline.baidu.view.message.DetailsMsgActivity;
import com.melrevel.posonline.baidu.view.welcome.GuideActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainMainFragment extends Fragment {

    /**
     * Created anew in each onStart and unregistered in onStop, so every onStop must follow an
     * onStart on the same instance.
     */
    private MyReceive ZuiJinCaoZuoReceiver;
    private boolean isBottom = false;
    private static MyToast mToast;
    private View view;
    /**
     * Set in onCreateView and read by the static doClick, so tile taps start screens from the
     * activity of the fragment whose view was created most recently.
     */
    private static Activity mActivity;
    private List<Fragment> fragments = new ArrayList<>();

    private ViewPager viewPager;
    private LinearLayout ll_points;
    /**
     * One banner page and one dot indicator per drawable; the pager index is reduced modulo this
     * count.
     */
    private int[] imgRes = { R.drawable.appbanner01, R.drawable.appbanner02,
            R.drawable.appbanner03 };
    /**
     * Banner image views in imgRes order, handed to AdvertisementPageAdapter and cleared on each
     * onCreateView so pages don't pile up.
     */
    private List<ImageView> list = new ArrayList<>();
    private ImprovedSwipeLayout srl_refresh;
    private RelativeLayout svBestContentView;
    /**
     * Being static, it can be read and set without a fragment instance; initView fills it with the
     * newest notice or a fixed string.
     */
    public static TextView tv_pushmsg;
    private TextView tv_device_name;

    private RelativeLayout rl_main_top, rl_tuisong_msg, rl_kuaisu_daohang_text, rl_zuijin_text;
    private ImageCircle imageCircle1;
    private ScrollViewContainer scrollViewContainer;
    /**
     * Status bar height in pixels, or 0 when the platform dimen is not found.
     */
    private int statusHeight;

    private GridView gv_main_bottom, gv_kuaisu_daohang, gv_zuijin_caozuo;

    /**
     * Banner artwork proportions: pager height = screen width / 640 * 314, used in initViewPager
     * and in initGridView's height budget.
     */
    private float iconWidth = 640, iconHeight = 314;

    /**
     * Drives banner auto-advance; it holds the fragment only through a WeakReference, so queued
     * delayed messages don't keep the fragment reachable.
     */
    public ImageHandler handler = new ImageHandler(
            new WeakReference<MainMainFragment>(this));

    /**
     * Rebuilt in each initView; doClick sends order requests for tile types 100 to 102 through it.
     */
    private static DeviceOrderBiz orderBiz;
    private MainTopBiz topBiz;

    private ArrayList<ImageMoreCircle> listKuaiSuDaoHang;
    private ArrayList<ImageMoreCircle> listZuiJinCaoZuo;
    /**
     * Tile size in pixels computed in initGridView and reused when the receiver rebuilds recent
     * tiles.
     */
    private int gvHeightItemWidth, gvHeightItemHeight;
    private MyGridViewAdapter adapterKuaiSuDaoHang, adapterZuiJinCaoZuo;
    private LastOperationSql los;


    /**
     * Banner views are built before initViewPager and initPoints run, because both read list and
     * its size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_main, null);
        mActivity = getActivity();
        los = new LastOperationSql(getActivity());
        topBiz = new MainTopBiz();
        // A view made again on this instance starts its banners afresh.
        list.clear();
        bitmapS.clear();
        for (int i = 0; i < imgRes.length; i++) {
            ImageView iv = new ImageView(getActivity());

            // Each decoded bitmap is also kept in bitmapS so onDestroy can recycle it.
            Bitmap image = ImageUtil.getimage(getResources(), imgRes[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            iv.setLayoutParams(layoutParams);
            iv.setImageBitmap(image);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);

            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            bitmapS.add(image);
            list.add(iv);
        }
        // initView must come first: the other init methods use the views and biz objects it sets
        // up.
        initView();
        initListen();
        initViewPager();


        initGridView();
        return view;

    }



    private void initView() {
        svBestContentView = (RelativeLayout) view
                .findViewById(R.id.rl_best_content_view);
        orderBiz = new DeviceOrderBiz(getActivity());
        statusHeight = 0;
        rl_main_top = (RelativeLayout) view.findViewById(R.id.rl_main_top);
        // getIdentifier returns 0 when no such dimen exists, which leaves statusHeight at 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        rl_tuisong_msg = (RelativeLayout) view
                .findViewById(R.id.rl_tuisong_msg);
        rl_zuijin_text = (RelativeLayout) view
                .findViewById(R.id.rl_zuijin_text);
        rl_kuaisu_daohang_text = (RelativeLayout) view
                .findViewById(R.id.rl_kuaisu_daohang_text);
        imageCircle1 = (ImageCircle) view.findViewById(R.id.imageCircle1);
        tv_pushmsg = (TextView) view.findViewById(R.id.tv_pushmsg);
        // The last entry of noticeList is treated as the newest notice.
        if (MyApplication.noticeList.size() > 0) {
            tv_pushmsg.setText(MyApplication.noticeList.get(MyApplication.noticeList.size() - 1).getCotent());
        } else {
            tv_pushmsg.setText(getResources().getString(R.string.zhuhe_ytmb_app_up));
        }
        ll_points = (LinearLayout) view.findViewById(R.id.ll_point);
        scrollViewContainer = (ScrollViewContainer) view
                .findViewById(R.id.scrollViewContainer);
        srl_refresh = (ImprovedSwipeLayout) view
                .findViewById(R.id.isl_refresh);
        srl_refresh.setColorScheme(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);

        tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
        // Adds this label to the shared MyApplication.tvList so code elsewhere can reach it.
        MyApplication.tvList.add(tv_device_name);
    }

    private void initListen() {

        // Pull to refresh calls MainDeviceManagerFragment.MainInterface() and hides the spinner
        // after a fixed 500 ms, whether or not that work has finished.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                MainDeviceManagerFragment.MainInterface();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srl_refresh.setRefreshing(false);
                    }
                }, 500);
            }

        });

        // Returning true consumes every touch on the head layout, so touches there never reach
        // views below it.
        view.findViewById(R.id.headRelativeLayout).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });



    }

    private void initViewPager() {
        viewPager = (ViewPager) view.findViewById(R.id.vp_Advertisement);

        AdvertisementPageAdapter adapter = new AdvertisementPageAdapter(list);
        viewPager.setAdapter(adapter);
        // Sizing runs 1 ms later through the handler; for a 1080 px wide screen, 1080 / 640 * 314
        // = 529.875, so the pager becomes 529 px tall.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WindowManager wm = (WindowManager) getActivity()
                        .getSystemService(Context.WINDOW_SERVICE);
                int scWidth = wm.getDefaultDisplay().getWidth();
                float result = scWidth / iconWidth * iconHeight;
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = (int) result;
                viewPager.setLayoutParams(params);
            }
        }, 1);

        initPoints();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Tells the handler which page the user reached, so the next auto-advance
                // continues from that page.
                handler.sendMessage(Message.obtain(handler,
                        ImageHandler.MSG_PAGE_CHANGED, arg0, 0));
                // Maps the large pager index to a banner index; with 3 banners, page 1073741823
                // gives 1073741823 % 3 = 0, the first dot.
                setPointEnableAndPicDes(arg0 % list.size());

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }


            @Override
            public void onPageScrollStateChanged(int arg0) {
                switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // When scrolling stops, another advance is queued 3000 ms later; if one was
                    // already queued, handleMessage removes the extras when the next message is
                    // handled.
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
                            ImageHandler.MSG_DELAY);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // MSG_KEEP_SILENT has no case in handleMessage, but handling it removes queued
                    // MSG_UPDATE_IMAGE messages, which pauses auto-advance while the user drags.
                    handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;

                }

            }
        });
        // Starts far from index 0; 1073741823 % 3 = 0, so the first banner's dot matches.
        viewPager.setCurrentItem(1073741823);
        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
                ImageHandler.MSG_DELAY);

    }

    /**
     * Enables only the dot at index i; ll_points must already hold list.size() children, which
     * initPoints provides.
     */
    protected void setPointEnableAndPicDes(int i) {
        for (int j = 0; j < list.size(); j++) {
            View v = ll_points.getChildAt(j);
            v.setEnabled(i == j);
        }
    }

    private void initPoints() {
        // Clearing first keeps repeated calls from stacking dots; each dot is a 5 dp square with
        // an 8 dp left margin and starts disabled.
        ll_points.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View v = new View(getActivity());
            v.setBackgroundResource(R.drawable.lubo_v_point_selector);
            v.setEnabled(false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getActivity(), 5), DensityUtil
                            .dip2px(getActivity(), 5)
            );
            lp.leftMargin = DensityUtil.dip2px(getActivity(), 8);
            v.setLayoutParams(lp);
            ll_points.addView(v);
        }
    }

    public void initGridView() {
        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the headers report their natural
        // heights before any layout pass.
        rl_tuisong_msg.measure(0, 0);
        rl_zuijin_text.measure(0, 0);
        rl_kuaisu_daohang_text.measure(0, 0);
        imageCircle1.measure(0, 0);
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        int scWidth = wm.getDefaultDisplay().getWidth();
        int scHeight = MainActivity.screenReallyHeight;
        // Same formula as initViewPager, so the budget uses the banner height before the pager has
        // actually been resized.
        int bannerHeight = (int) (scWidth / iconWidth * iconHeight);

        int tuisongMsgHeight = rl_tuisong_msg.getMeasuredHeight();
        int zuijinTextHeight = rl_zuijin_text.getMeasuredHeight();
        int kuaisuDaohangTextHeight = rl_kuaisu_daohang_text.getMeasuredHeight();
        int imageCircleHeight = imageCircle1.getMeasuredHeight();
        int headersHeight = tuisongMsgHeight + zuijinTextHeight + kuaisuDaohangTextHeight + imageCircleHeight;
        // Splits the height left after the banner, MainActivity.llHeight and the fixed headers
        // into 2.8 item rows. For example, with a 1920 screen, a 529 banner, llHeight 150 and headers
        // of 400: 841 / 2.8 = 300, and the width is 300 / 1.2 = 250.
        gvHeightItemHeight = (int) ((scHeight - bannerHeight - MainActivity.llHeight - headersHeight) / 2.8);
        gvHeightItemWidth = (int) (gvHeightItemHeight / 1.2);

        gv_zuijin_caozuo = (GridView) view.findViewById(R.id.gv_zuijin_caozuo);
        listZuiJinCaoZuo = new ArrayList<ImageMoreCircle>();
        ArrayList<HomeIcon> homeIconS = los.getObject();

        // At most 4 stored entries are shown: fewer when fewer are stored, and an empty grid when
        // none are.
        int maxIndex = 4;
        if (homeIconS.size() < 4) {
            maxIndex = homeIconS.size();
        }
		for (int i = 0; i < maxIndex; i++) {
			ImageMoreCircle imc = new ImageMoreCircle(getActivity());
			HomeIcon homeIcon = homeIconS.get(i);
			imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);

			// Recent and quick-navigation tiles go straight to doClick; bottom-grid tiles use
			// OtherOnClick, which first records the tap in the home list.
			imc.setOnClickListener(new MyOnClick());
			listZuiJinCaoZuo.add(imc);
		}

		adapterZuiJinCaoZuo = new MyGridViewAdapter(getActivity(),
				listZuiJinCaoZuo);
		gv_zuijin_caozuo.setAdapter(adapterZuiJinCaoZuo);

		listKuaiSuDaoHang = new ArrayList<ImageMoreCircle>();
		gv_kuaisu_daohang = (GridView) view.findViewById(R.id.gv_kuaisu_daohang);
		// Reads raw resource normal as text, and MainTopBiz parses it into the quick-navigation
		// HomeIcons.
		String assets2String = Tools.getAssets2String(getActivity(),
				R.raw.normal);
		List<HomeIcon> homeIconList = topBiz.parseFileString(assets2String);

		for (int i = 0; i < homeIconList.size(); i++) {
			ImageMoreCircle imc = new ImageMoreCircle(getActivity());
			HomeIcon homeIcon = homeIconList.get(i);
			imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);

			imc.setOnClickListener(new MyOnClick());
			listKuaiSuDaoHang.add(imc);
		}

		adapterKuaiSuDaoHang = new MyGridViewAdapter(getActivity(),
				listKuaiSuDaoHang);
		gv_kuaisu_daohang.setAdapter(adapterKuaiSuDaoHang);

		gv_main_bottom = (GridView) view.findViewById(R.id.gv_main_bottom);
		String otherString = Tools.getAssets2String(getActivity(),
				R.raw.other);
		List<HomeIcon> otherHomeIconList = topBiz.parseFileString(otherString);

		// This list and its adapter are not kept in fields, so nothing refreshes the bottom grid
		// after this.
		List<ImageMoreCircle> listLoadMore = new ArrayList<ImageMoreCircle>();

		for (int i = 0; i < otherHomeIconList.size(); i++) {
			ImageMoreCircle imc = new ImageMoreCircle(getActivity());
			HomeIcon homeIcon = otherHomeIconList.get(i);
			imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);

			imc.setOnClickListener(new OtherOnClick());
			listLoadMore.add(imc);
		}
		gv_main_bottom.setAdapter(new MyGridViewAdapter(getActivity(),
				listLoadMore));
	}

	/**
	 * Serves prebuilt ImageMoreCircle views; getView ignores convertView and returns the stored
	 * view for each position, so each position always shows the same tile instance.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		/**
		 * Held by reference: the receiver clears and refills listZuiJinCaoZuo, and
		 * notifyDataSetChanged then redraws the grid from the new contents.
		 */
		List<ImageMoreCircle> list;

		public MyGridViewAdapter(Context context, List<ImageMoreCircle> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return list.get(position);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so recent-tile updates arrive only while
		// the fragment is started.
		IntentFilter filter = new IntentFilter("wkel_addHomeIcon");
		ZuiJinCaoZuoReceiver = new MyReceive();
		getActivity().registerReceiver(ZuiJinCaoZuoReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(ZuiJinCaoZuoReceiver);
	}

	/**
	 * Rebuilds the recent tiles from MyApplication.getHomeList(), capped at 4 like initGridView,
	 * and styles order tiles by type before building them.
	 */
	class MyReceive extends BroadcastReceiver {

		LastOperationSql los = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<HomeIcon> homeIcons = MyApplication.getHomeList();
			listZuiJinCaoZuo.clear();

			int maxIndex = 4;
			if (homeIcons.size() < 4) {
				maxIndex = homeIcons.size();
			}
			for (int i = 0; i < maxIndex; i++) {
				HomeIcon homeIcon = homeIcons.get(i);

				ImageMoreCircle imc = new ImageMoreCircle(getActivity());

				// Types 100 to 102 are order tiles: each gets a background colour, an icon glyph
				// and body text from the order Description; type 100 also picks glyph and text
				// colour from OrderValue, white for "0" and green otherwise.
				if (homeIcon.getTypeID() == 100) {
					homeIcon.setBackColor(Color.parseColor("#2D4F73"));
					if (homeIcon.getOrder().OrderValue.equals("0")) {
						homeIcon.setIconFont("\ue722");
						homeIcon.setTextColor(Color.WHITE);
					} else {
						homeIcon.setIconFont("\ue723");
						homeIcon.setTextColor(Color.GREEN);
					}
					String body = homeIcon.getOrder().Description;
					// Descriptions longer than 7 characters become characters 2 to 6 plus "...":
					// "ABCDEFGHIJ" gives "CDEFG...". Descriptions of 7 or fewer characters stay
					// whole.
					if (body.length() > 7) {
						body = body.substring(2, 7) + "...";
					}
					homeIcon.setBodyText(body);
					// Only type 100 tiles get this offset.
					homeIcon.setOffset("0,-3");
				} else if (homeIcon.getTypeID() == 101) {
					homeIcon.setBackColor(Color.parseColor("#5D4EA8"));
					homeIcon.setIconFont("\ue727");
					String body = homeIcon.getOrder().Description;
					if (body.length() > 7) {
						body = body.substring(2, 7) + "...";
					}
					homeIcon.setBodyText(body);
				} else if (homeIcon.getTypeID() == 102) {
					homeIcon.setBackColor(Color.parseColor("#2395AE"));
					homeIcon.setIconFont("\ue728");
					String body = homeIcon.getOrder().Description;
					if (body.length() > 7) {
						body = body.substring(2, 7) + "...";
					}
					homeIcon.setBodyText(body);
				}
				imc.setOnClickListener(new MyOnClick());
				// Styling fields are all set on the HomeIcon before setData hands it to the tile.
				imc.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
				listZuiJinCaoZuo.add(imc);
			}

			// Tells the grid to redraw from the refilled listZuiJinCaoZuo.
			adapterZuiJinCaoZuo.notifyDataSetChanged();
		}
	}

	/**
	 * Casts the clicked view, so it may only be attached to ImageMoreCircle views.
	 */
	public static class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MainMainFragment.doClick((ImageMoreCircle) v);
		}
	}

	/**
	 * Types 100 to 102 send an order request through orderBiz; any other type is dispatched by
	 * identifier, and an unknown identifier does nothing. Needs mActivity and orderBiz, which are
	 * set only while a view is created.
	 */
	public static void doClick(ImageMoreCircle imc) {
		HomeIcon homeIcon = imc.getData();
		String identifier = homeIcon.getIdentifier();

		switch (homeIcon.getTypeID()) {
			case 100:
				// Type 100 toggles: NewValue becomes "0" when OrderValue is "1", and "1" for any
				// other value.
				imc.getData().getOrder().NewValue = imc.getData().getOrder().OrderValue
						.equals("1") ? "0" : "1";
				orderBiz.addRequestListener(imc, imc.getData().getOrder(),
						imc.getData().getOrder().Description, imc.getData()
								.getTypeID());
				break;
			case 101:
				orderBiz.addRequestListener(imc, imc.getData().getOrder(),
						imc.getData().getOrder().Description, imc.getData()
								.getTypeID());
				break;
			case 102:
				orderBiz.addRequestListener(imc, imc.getData().getOrder(),
						imc.getData().getOrder().Description, imc.getData()
								.getTypeID());
				break;
			default:
		// Some identifiers switch tabs through static MainInterface calls instead of starting a
		// new activity.
		if ("oneKeyFence".equals(identifier)) {
			MainActivity.MainInterface(1);
			MainLocationServerFragment.MainInterface(1);
		} else if ("electronicFence".equals(identifier)) {
			Intent intent = new Intent(mActivity, ElectronicFenceActivity.class);
			// Request code 1234, so the result comes back to mActivity's onActivityResult.
			mActivity.startActivityForResult(intent, 1234);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("realTimeLocation".equals(identifier)) {
			MainActivity.MainInterface(1);
		} else if ("trackPlayback".equals(identifier)) {
			MainLocationServerFragment.MainInterface(2);
		} else if ("terList".equals(identifier)) {
			Intent intent = new Intent(mActivity, DevicelistActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("walkingTracking".equals(identifier)) {
			// All three tracking identifiers click the same static view in
			// MainLocationServerFragment.
			MainLocationServerFragment.rl_zhuiche_daohang.performClick();
		} else if ("busTracking".equals(identifier)) {
			MainLocationServerFragment.rl_zhuiche_daohang.performClick();
		} else if ("cartracking".equals(identifier)) {
			MainLocationServerFragment.rl_zhuiche_daohang.performClick();
		}
			else if ("exit_account".equals(identifier)) {
			// Closes the header dialog, if it is showing, before leaving this screen.
			if (HeadRelativeLayout.dialog != null)
				HeadRelativeLayout.dialog.dismiss();
			// Logging out clears the terminal id, IMEI and name both in MyApplication and in
			// SPUtils storage, sets PushService.isrun to false, then opens LoginActivity with
			// xiaxian false.
			MyApplication.terId = 0;
			MyApplication.imeiNumber = "";
			MyApplication.terName = "";
			SPUtils.putString(mActivity, "IMEI_NUMBER", "");
			SPUtils.putString(mActivity, "TER_ID", "");
			SPUtils.putString(mActivity, "TER_NAME", "");
			PushService.isrun = false;
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("xiaxian", false);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("editPassword".equals(identifier)) {
			if (HeadRelativeLayout.dialog != null)
				HeadRelativeLayout.dialog.dismiss();
			mActivity.startActivity(new Intent(mActivity,
					MeChangePassword.class));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("aboutApp".equals(identifier)) {
			mActivity.startActivity(new Intent(mActivity,
					AboutActivity.class));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("deviceInfo".equals(identifier)) {
			mActivity.startActivity(new Intent(mActivity,
					DeviceInfoActivity.class));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("help".equals(identifier)) {
			Intent intent = new Intent(mActivity,
					GuideActivity.class);
			// showDiffer true is passed to GuideActivity when help is opened from here.
			intent.putExtra("showDiffer", true);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("alertRecord".equals(identifier)) {
			Intent intent = new Intent(mActivity,
					DetailsMsgActivity.class);
			// Opens DetailsMsgActivity with name "alarm" for the alert record.
			intent.putExtra("name", "alarm");
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		} else if ("telMe".equals(identifier)) {
			mActivity.startActivity(new Intent(mActivity,
					TelUsActivity.class));
			mActivity.overridePendingTransition(R.anim.sliding_in,
					R.anim.sliding_out);
		}
				break;
		}

	}

	/**
	 * Adds the tapped tile's HomeIcon to the app's home list, then runs the same dispatch as
	 * MyOnClick.
	 */
	private class OtherOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyApplication.addHomeList(((ImageMoreCircle) v).getData(),false);
			MainMainFragment.doClick((ImageMoreCircle) v);
		}
	}


	/**
	 * A static nested class, so it holds no implicit fragment reference; currentItem is the page
	 * it last advanced to or was told about.
	 */
	private static class ImageHandler extends Handler {

		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;
		/**
		 * Auto-advance interval in milliseconds.
		 */
		protected static final long MSG_DELAY = 3000;

		private int currentItem = 0;
		/**
		 * Stays false until the first message; after that, each handled message first removes
		 * queued MSG_UPDATE_IMAGE messages, so only an advance re-queued in this call stays
		 * pending.
		 */
		private boolean isFirst = false;
		private WeakReference<MainMainFragment> weakReference;

		protected ImageHandler(WeakReference<MainMainFragment> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment has been collected, messages are dropped and nothing is re-queued,
			// which ends the advance loop.
			MainMainFragment fragment = weakReference.get();
			if (fragment != null) {
				if (isFirst && fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
					fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
				}
				isFirst = true;
				switch (msg.what) {
				case MSG_UPDATE_IMAGE:
					// With currentItem 5, page 6 is shown and the next advance is queued 3000 ms
					// later.
					currentItem++;
					fragment.viewPager.setCurrentItem(currentItem);
					fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
							MSG_DELAY);
					break;
				// Resumes auto-advance after earlier messages removed the queued updates.
				case MSG_BREAK_SILENT:
					fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
							MSG_DELAY);
					break;
				case MSG_PAGE_CHANGED:
					// arg1 carries the page index sent from onPageSelected.
					currentItem = msg.arg1;
					break;
				default:
					break;
				}
			}
		}

	}

	class MyAsyncTask extends AsyncTask<String, String, Object> {
		private String type;

		public MyAsyncTask(String type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}


    /**
     * Banner bitmaps decoded in onCreateView; cleared there before decoding and recycled in
     * onDestroy.
     */
    private List<Bitmap> bitmapS = new ArrayList<Bitmap>();

    /**
     * A recycled bitmap can no longer be drawn, so this runs in onDestroy, which follows
     * onDestroyView, after the banner views are no longer shown.
     */
    @Override
    public void onDestroy() {
        for (int i = 0; i < bitmapS.size(); i++) {
            Bitmap bitmap = bitmapS.get(i);
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
