/*
 * Holds process-wide state in static fields: the logged-in account, the selected terminal, the
 * device, and the list of recent icons shown on the home screen. onCreate sets the static context,
 * initializes the Baidu map SDK and reloads homeList from LastOperationSql. addHomeList then
 * reorders or inserts icons, keeping the list near eight entries, and broadcasts
 * "wkel_addHomeIcon" so listeners redraw. The business classes read and write these fields
 * directly, so onCreate must run before anything sends through context.
 */
package com.melrevel.posonline.baidu.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.melrevel.posonline.baidu.dao.LastOperationSql;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.entity.NoticeType;

import java.util.ArrayList;

public class MyApplication extends Application {
	/** true为Release，false为Debug */
	public static boolean isRelease = false;

	public static String imeiNumber;// IMEI号
	/**
	 * Assigned in onCreate; addHomeList broadcasts through it, so a call made before onCreate
	 * would hit null.
	 */
	public static Context context = null;

	public static String userName;// 手机登入时照的参数
	public static String passWord;// 手机登入时照的参数
	public static String userId;// 当前用户的uid
	public static String terName;// 终端名
	public static int terId;// 终端ID
	public static Device device;

    public static String shouJiXinHao;//手机型号
	/**
	 * 全局变量
	 */
	public static ArrayList<HomeIcon> homeList = new ArrayList<HomeIcon>();// 首页底右小图标ArrayList

	public static ArrayList<NoticeType> noticeList = new ArrayList<NoticeType>();// 警情的数据
	public static ArrayList<TextView> tvList = new ArrayList<TextView>();// 左侧栏的textView集合

	public static boolean isFromLoginActivity = false;// 是否从登入界面跳转过来

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		SDKInitializer.initialize(this); // 初始化百度地图sdk
		LastOperationSql los = new LastOperationSql(getApplicationContext());
		// Replaces the initial empty list with whatever LastOperationSql returns.
		homeList = los.getObject();// 获取上次保存的数据，并放置于homeList中
        shouJiXinHao=Build.MODEL;
	}

	/**
	 * 用于获取全局静态homeList数据
	 */
	public static ArrayList<HomeIcon> getHomeList() {
		return homeList;
	}

	/**
	 * HomeIcon数据加入homeList点右脚小图标数组，并发送广播通知MainActivity显示图标
	 */
	public static void addHomeList(HomeIcon hi, boolean isRefresh) {
		// Stays false when hi matched nothing, which makes the code below insert hi at the front.
		boolean isExist = false;

		// 图标选中过的操作
		if (homeList.contains(hi)) {
			// An equal icon is removed but isExist stays false, so it is re-added at index 0
			// below, which moves it to the front.
			homeList.remove(hi);
		} else {
			// 图标没选中过时的操作
			if (hi.getTypeID() == 100
					|| hi.getTypeID() == 101
					|| hi.getTypeID() == 102) {
				for (int i = 0; i < homeList.size(); i++) {
					// Any exception for one entry, such as a null order, is caught and the loop
					// goes on to the next entry.
					try {
						HomeIcon homeIcon = homeList.get(i);
						// A match takes the new order. Only entries at index 4 or later move to
						// the front, and only when isRefresh is false. For example, a match at
						// index 6 is removed and inserted at 0, and entries 0 to 5 shift down.
						if (hi.getOrder().OrderCode.equals(homeIcon.getOrder().OrderCode)) {
							// 刷新value,继续执行下面的逻辑
							homeIcon.setOrder(hi.getOrder());
							// 点击在前4个不执行操作
							if (i >= 4 && isRefresh == false) {
								// 取出放在第1个
								HomeIcon homeIconCopy = homeList.remove(i);
								homeList.add(0, homeIconCopy);
							}
							isExist = true;
							break;
						}
					} catch (Exception e) {
					}
				}
			} else {
				// Here one try wraps the whole loop, so an exception ends the search with isExist
				// false and hi is added as new.
				try {
					for (int i = 0; i < homeList.size(); i++) {
						HomeIcon homeIcon = homeList.get(i);
						if (homeIcon.getBodyText().equals(hi.getBodyText())) {
							// 点击在前4个不执行操作
							if (i >= 4 && isRefresh == false) {
								// 取出放在第1个
								HomeIcon homeIconCopy = homeList.remove(i);
								homeList.add(0, homeIconCopy);
							}
							isExist = true;
							break;
						}
					}
				} catch (Exception e) {
				}
			}
		}

		// list数据未保存过的操作
		if (isExist == false) {
			// With eight or more entries, only the last one is dropped before the insert, so a
			// list of eight stays at eight.
			if (MyApplication.homeList.size() >= 8) {
				MyApplication.homeList.remove(MyApplication.homeList.size() - 1);
			}
			MyApplication.homeList.add(0, hi);
		}

		// 发送广播，更新list
		Intent intent = new Intent("wkel_addHomeIcon");
		// Sent on every call, even when a match in the first four left the order unchanged.
		context.sendBroadcast(intent);// 往指定的意图发送广播。
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("Tag", "onTerminate");
	}

}
