/*
 * Draws a tracked device on a Baidu map and frames the camera around it. addView replaces the
 * single marker kept in carMarker and builds an info window from a map of string fields, turning
 * battery, signal and heading numbers into icons and compass names. The camera methods build a
 * LatLngBounds from the device with the phone, or with a fence circle, and move to it animated or
 * at once. A static helper works out a track playback's start time from its end time and a range
 * label.
 */
package com.melrevel.posonline.baidu.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The map helpers: the device marker with its info window, and camera moves that frame the
 * device with the phone or with a fence.
 */
public class BaiduMapUtil {
	// 一键围栏半径（米）
	private static final int ONE_KEY_FENCE_RADIUS = 300;

	/**
	 * Set by each addView and removed by the next, so repeated calls on one instance keep a single
	 * device marker on the map.
	 */
	private Overlay carMarker;// 设备标记

	/**
	 * 隐藏地图自带的缩放按钮
	 */
	public static void hideZoomView(MapView mapView) {
		// Hides only the first ZoomControls child and stops; a map view without one is left as it
		// is.
		int childCount = mapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 添加设备标记和信息窗口。
	 * @param carLatLng 标记位置
	 * @param windowLatLng 信息窗口位置
	 * @param info 窗口内容（positionAndShowWindow 的字段）
	 * @param unused 调用处都传 false，不读取
	 * @param moveCamera 移动到设备位置
	 */
	public void addView(Activity activity, BaiduMap baiduMap, LatLng carLatLng, LatLng windowLatLng, HashMap<String, String> info, boolean unused, boolean moveCamera) {
		if (carMarker != null) {
			carMarker.remove();
		}
		carMarker = baiduMap.addOverlay(new MarkerOptions().position(carLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.baidumap_car_location)).title(info.get("TerName")));

		// The filled layout is turned into a bitmap, so the window is a fixed picture and changed
		// fields need another addView; missing fields show as empty text and unparsable numbers as
		// 0 through text() and toInt().
		View window = View.inflate(activity, R.layout.baidumap_item, null);
		((ImageView) window.findViewById(R.id.iv_electricity)).setImageResource(batteryIcon(toInt(info.get("PowerRate"))));
		((ImageView) window.findViewById(R.id.iv_signal)).setImageResource(signalIcon(toInt(info.get("GSMRate"))));
		((TextView) window.findViewById(R.id.tv_beidou)).setText("北斗" + text(info.get("Bigdipper")));
		((TextView) window.findViewById(R.id.tv_gps)).setText("GPS" + text(info.get("GPSRate")));
		((TextView) window.findViewById(R.id.tv2_map_item)).setText(text(info.get("TerName")) + "  " + text(info.get("ImeiNo")));
		((TextView) window.findViewById(R.id.tv3_map_item)).setText(activity.getString(R.string.dingwei_time_text) + text(info.get("LocateTime")));
		((TextView) window.findViewById(R.id.tv4_map_item)).setText(activity.getString(R.string.tongxun_time_text) + text(info.get("LastCmdDt")));
		((TextView) window.findViewById(R.id.tv_speed)).setText(activity.getString(R.string.speed_text) + text(info.get("Rate")) + "km/h  " + directionName(toInt(info.get("Direction"))) + "  里程：" + text(info.get("Mileage")));
		((TextView) window.findViewById(R.id.tv_map_item)).setText(activity.getString(R.string.address_text) + address(info.get("Address")));
		((TextView) window.findViewById(R.id.tv5_map_item)).setText(activity.getString(R.string.location_funaction_text) + text(info.get("LocateType")));
		((TextView) window.findViewById(R.id.tv_left_three)).setText(activity.getString(R.string.device_status_text) + text(info.get("RunStatusName")));
		((TextView) window.findViewById(R.id.tv_right_three)).setText(activity.getString(R.string.douliu_time_text) + text(info.get("StopTimeSpan")));
		// 窗口显示在标记上方
		baiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(window), windowLatLng, -DensityUtil.dip2px(activity, 36), null));

		// Only the center moves and the zoom stays, unlike moveCamera, which fits a bounds.
		if (moveCamera) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carLatLng));
		}
	}

	/**
	 * 显示手机位置和设备位置；没有手机位置时只显示设备。
	 */
	public void moveCamera(BaiduMap baiduMap, LatLng myLatLng, LatLng carLatLng, boolean isAnimate, boolean moveCamera) {
		// Nothing moves without a device position; without a phone position the bounds hold only
		// the device.
		if (!moveCamera || carLatLng == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder().include(carLatLng);
		if (myLatLng != null) {
			builder.include(myLatLng);
		}
		updateStatus(baiduMap, MapStatusUpdateFactory.newLatLngBounds(builder.build()), isAnimate);
	}

	/**
	 * 显示一键围栏（300米圆）和设备位置。
	 */
	public void moveFenceCamera(BaiduMap baiduMap, LatLng fenceLatLng, LatLng carLatLng, boolean isAnimate, boolean moveCamera) {
		// Nothing moves without the fence center; the device is added only when known, so the view
		// may hold just the circle.
		if (!moveCamera || fenceLatLng == null) {
			return;
		}
		LatLngBounds.Builder builder = circleBounds(fenceLatLng, ONE_KEY_FENCE_RADIUS);
		if (carLatLng != null) {
			builder.include(carLatLng);
		}
		updateStatus(baiduMap, MapStatusUpdateFactory.newLatLngBounds(builder.build()), isAnimate);
	}

	/**
	 * 移动地图使半径为 radius（米）的围栏圆完整显示。
	 */
	public void moveModifyFenceCamera(Activity activity, BaiduMap baiduMap, LatLng center, int radius, boolean isAnimate) {
		// Unlike moveFenceCamera the device is left out; center must not be null, since
		// circleBounds reads its latitude.
		updateStatus(baiduMap, MapStatusUpdateFactory.newLatLngBounds(circleBounds(center, radius).build()), isAnimate);
	}

	private void updateStatus(BaiduMap baiduMap, MapStatusUpdate update, boolean isAnimate) {
		if (isAnimate) {
			baiduMap.animateMapStatus(update);
		} else {
			baiduMap.setMapStatus(update);
		}
	}

	// 圆的外接矩形：纬度每度约 111320 米，经度按纬度缩小
	private LatLngBounds.Builder circleBounds(LatLng center, int radius) {
		// Example: 300 m gives dLat = 300 / 111320 ≈ 0.0027°, and at latitude 60° the cosine is
		// 0.5, so dLng ≈ 0.0054°; near a pole the cosine nears 0 and dLng grows without bound.
		double dLat = radius / 111320.0;
		double dLng = radius / (111320.0 * Math.cos(Math.toRadians(center.latitude)));
		return new LatLngBounds.Builder().include(new LatLng(center.latitude + dLat, center.longitude + dLng)).include(new LatLng(center.latitude - dLat, center.longitude - dLng));
	}

	// 住址接口返回带引号的 JSON 字符串
	private String address(String address) {
		address = text(address);
		// The length check keeps a lone " from reaching substring(1, 0), which would throw.
		if (address.length() >= 2 && address.startsWith("\"") && address.endsWith("\"")) {
			address = address.substring(1, address.length() - 1);
		}
		return address;
	}

	private String text(String value) {
		// Treats the literal text "null" like a real null, both giving an empty string.
		return value == null || value.equals("null") ? "" : value;
	}

	private int toInt(String value) {
		try {
			// Parsing as a double lets decimals through, "85.6" cut toward zero to 85; null or
			// non-numeric text lands in the catch and gives 0.
			return (int) Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private String directionName(int direction) {
		String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		// Folds any angle, negative too, into 0-359 and rounds to the nearest 45° sector by adding
		// 22: -30 becomes 330, +22 = 352, /45 = 7, 西北; 340 gives 362 / 45 = 8, %8 = 0, 北.
		return names[(((direction % 360) + 360) % 360 + 22) / 45 % 8];
	}

	// 电量图标：0-5
	private int batteryIcon(int powerRate) {
		int[] icons = { R.drawable.battery0, R.drawable.battery1, R.drawable.battery2, R.drawable.battery3, R.drawable.battery4, R.drawable.battery5 };
		// (powerRate + 19) / 20 rounds up: 0 gives 0, 1-20 gives 1, 81-100 gives 5; values outside
		// are clamped, 150 to 5 and -40 to 0.
		return icons[Math.max(0, Math.min(5, (powerRate + 19) / 20))];
	}

	// gsm信号强度（1-0，3-1，6-2，13-3，20-4，30-5）
	private int signalIcon(int gsmRate) {
		int[] bands = { 1, 3, 6, 13, 20 };
		int level = 0;
		// Counts the thresholds met in order: 0 gives level 0, 5 gives level 2 (at least 1 and 3,
		// below 6), 25 passes all five and gives level 5.
		while (level < bands.length && gsmRate >= bands[level]) {
			level++;
		}
		return new int[] { R.drawable.signal0, R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4, R.drawable.signal5 }[level];
	}

	/**
	 * 轨迹回放的开始时间：结束时间 endTime（yyyy-MM-dd HH:mm）往前推 rangeLabel 所选的时长
	 * （1、3、6、12小时，1、2、3天），格式相同。
	 */
	public static String getPlaybackStartTime(String endTime, String rangeLabel) {
		int[] labels = { R.string.hour1_guiji, R.string.hour3_guiji, R.string.hour6_guiji, R.string.hour12_guiji, R.string.day1_guiji, R.string.day2_guiji, R.string.day3_guiji };
		int[] hours = { 1, 3, 6, 12, 24, 48, 72 };
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();
		try {
			// A text that does not parse leaves the calendar at the current time.
			calendar.setTime(format.parse(endTime));
		} catch (ParseException e) {
			// 结束时间不合格式时从现在算起
		}
		// Labels are compared with the app's string resources in the current language; an
		// unmatched label subtracts nothing, so the start equals the end.
		for (int i = 0; i < labels.length; i++) {
			if (MyApplication.context.getString(labels[i]).equals(rangeLabel)) {
				calendar.add(Calendar.HOUR_OF_DAY, -hours[i]);
				break;
			}
		}
		// Example: an end of 00:30 with the 1-hour label gives 23:30 of the previous day, since
		// Calendar.add also rolls the date back.
		return format.format(calendar.getTime());
	}
}
