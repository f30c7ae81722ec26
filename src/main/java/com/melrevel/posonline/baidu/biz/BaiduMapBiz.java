/*
 * Wraps the server calls for the map screen. It fetches the current terminal's location and then
 * its address, lists its fences, and creates or deletes a one-key fence. Each method builds a URL
 * or a JSON body from the static terminal and login fields in MyApplication and sends it through
 * HttpUtil.executeVolley. It turns the reply string into objects with a parser class or Gson.
 * MyApplication.terId, userName and passWord must be set before any call.
 */
package com.melrevel.posonline.baidu.biz;

import android.os.SystemClock;

import com.baidu.mapapi.model.LatLng;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.entity.HttpResult;
import com.melrevel.posonline.baidu.entity.TerFence;
import com.melrevel.posonline.baidu.parse.FenceListParse;
import com.melrevel.posonline.baidu.parse.MapPositionMessageParse;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class BaiduMapBiz {
	/**
	 * 经纬度和住址查询
	 * @param httpUtil
	 * @return
	 */
	public Device getPositionMessage(HttpUtil httpUtil) {
		// Blocks the calling thread for 200 ms before the first request.
		SystemClock.sleep(200);

		// 请求经纬度
		String url = "ter/GetTerLocation?id=" + MyApplication.terId + "&key=" + "YOUR_API_KEY";
		String result = httpUtil.executeVolley("get", url, null);
		Device device = MapPositionMessageParse.parsePositionDeviceJson(result, MyApplication.context);
		// A reply the parser cannot turn into a Device ends here, and no address request is sent.
		if (device == null) {
			return null;
		}

		// 查询住址
		url = "geocoder/getaddress?lat=" + device.getLatGps() + "&lng=" + device.getLonGps() + "&poiCount=2&key="
				+ "YOUR_API_KEY";
		result = httpUtil.executeVolley("get", url, null);
		// The raw reply string is stored as the address without any parsing.
		device.setAddress(result);// 设置住址

		return device;
	}

	/**
	 * 获取围栏信息集合
	 * @param httpUtil
	 * @param isOneKeyFence
	 * @return
	 */
	public List<TerFence> getFenceMessage(HttpUtil httpUtil, boolean isOneKeyFence) {
		// 请求围栏信息
		String url = "TerFence/GetListByTerId?terid=" + MyApplication.terId + "&key=" + "YOUR_API_KEY";
		String result = httpUtil.executeVolley("get", url, null);
		// The raw reply and the isOneKeyFence flag both go to FenceListParse, which builds the
		// list.
		List<TerFence> fenceList = FenceListParse.parseFenceList(result, isOneKeyFence);

		return fenceList;
	}

	/**
	 * 设置一键围栏
	 * @param httpUtil
	 * @param latlng
	 * @return
	 */
	public HttpResult setOneKeyFence(HttpUtil httpUtil, LatLng latlng) {
		JSONObject jsonObject = new JSONObject();
		// If a put fails, the trace is printed and the request still goes out with the fields
		// already set.
		try {
			jsonObject.put("TerId", MyApplication.terId);
			jsonObject.put("FenceName", MyApplication.imeiNumber);
			// Longitude comes before latitude, then ";300". For example, lng 113.9 and lat 22.5
			// give "113.9,22.5;300".
			jsonObject.put("BRegion", latlng.longitude + "," + latlng.latitude + ";" + 300);
			jsonObject.put("AlarmType", 2);
			jsonObject.put("account", MyApplication.userName);
			jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = httpUtil.executeVolley("post", "fence/SaveOneKey", jsonObject);
		Gson gs = new Gson();
		// Gson returns null for a null reply, so callers can receive a null HttpResult.
		HttpResult hResult = gs.fromJson(result, HttpResult.class);
		return hResult;
	}

	/**
	 * 取消一键围栏
	 * @param httpUtil
	 * @param fenceId
	 * @return
	 */
	public HttpResult deleteOneKeyFence(HttpUtil httpUtil, int fenceId) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The fence is identified only by its id, along with the account credentials.
			jsonObject.put("id", fenceId);
			jsonObject.put("account", MyApplication.userName);
			jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = httpUtil.executeVolley("post", "fence/delete", jsonObject);
		Gson gs = new Gson();
		HttpResult hResult = gs.fromJson(result, HttpResult.class);
		return hResult;
	}
}
