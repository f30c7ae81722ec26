/*
 * Fetches one page of devices for the logged-in user and hands the reply to ListDeviceParse. With
 * no JSON body, it sends a GET whose query carries the paging, sort, credential and optional
 * filter values. With a body, it posts that body to ter/PostMyTer, and the built query is not
 * used.
 */
package com.melrevel.posonline.baidu.biz;

import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.parse.ListDeviceParse;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;

import java.util.List;

import org.json.JSONObject;

public class DeviceListBiz {
	/**
	 * 获取得到的设备地址列表
	 * @param httpUtil
	 * @param jsonObject
	 * @param pageStart
	 * @param pageNumber
	 * @param sortField
	 * @param sortWay
	 * @param condition
	 * @param searchAgentId
	 * @return
	 */
	public List<Device> getDeviceList(final HttpUtil httpUtil, JSONObject jsonObject, int pageStart, int pageNumber,
			String sortField, String sortWay, String condition, String searchAgentId) {
		// Values are appended as given. For example, pageStart 1 and pageNumber 20 give
		// "pageIndex=1&pageSize=20".
		String url = "ter/GetPagingByUser?pageIndex=" + pageStart + "&pageSize=" + pageNumber + "&sortField="
				+ sortField + "&sortWay=" + sortWay + "&account=" + MyApplication.userName + "&password="
				+ Md5Utils.encode(MyApplication.passWord);
		// Only null leaves condition out; an empty string still adds "&condition=". The agent id
		// below is left out for both null and empty.
		if (condition != null) {
			url += "&condition=" + condition;
		}
        if (searchAgentId!=null && !searchAgentId.equals("")){
            url += "&agentId=" + searchAgentId;
        }

		String result = null;
		if (jsonObject == null) {
			result = httpUtil.executeVolley("get", url, jsonObject);
		} else {
			result = httpUtil.executeVolley("post", "ter/PostMyTer", jsonObject);
		}

		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ListDeviceParse.parseDeviceJson(json, MyApplication.context);
	}
}
