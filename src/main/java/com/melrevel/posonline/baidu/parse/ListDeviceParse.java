/*
 * Builds a Device list from a result object whose "Items" array describes each device and whose
 * "TotalItems" count is copied onto every Device. Item fields are mapped one by one: numeric text
 * is parsed, time text is converted to long by TimeUtil, and the LocateType and RunStatus codes
 * are mapped to labels and internal codes. Any exception ends the whole loop, and the devices
 * finished so far are returned.
 */
package com.melrevel.posonline.baidu.parse;

import android.content.Context;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDeviceParse {

	public static List<Device> parseDeviceJson(JSONObject jsonResult, Context context) {
		List<Device> list = new ArrayList<Device>();

		try {
			TimeUtil tu = new TimeUtil();
			
			// optString gives "" when "Items" is missing, and parsing "" as a JSONArray throws, so
			// the result is an empty list.
			JSONArray Items = new JSONArray(jsonResult.optString("Items"));

			for (int i = 0; i < Items.length(); i++) {
				JSONObject jsonObject = Items.getJSONObject(i);

				Device device = new Device();
				
				// Every device carries the same result-level count, which is not Items.length().
				device.setTotalItems(jsonResult.optInt("TotalItems"));
				
				// getString throws for any missing key, so each key read this way is required; one
				// absent key drops that item and all later ones.
				device.setAlarmContent(jsonObject.getString("AlarmContent"));
				
				// 通过状态描述设置报警标志
				if (jsonObject.getString("FullStatusDescription").equals("报警")){
					
					device.setAlarm(true);
				
				} else {
					device.setAlarm(false);
				}
				
				// Only non-empty times are converted; the text format TimeUtil expects is defined
				// there.
				if (jsonObject.getString("AlarmTime") != null && jsonObject.getString("AlarmTime").length() > 0)
					device.setAlarmDt(tu.convertTimeToLong(jsonObject.getString("AlarmTime")));

				if (jsonObject.getString("LastComTime") != null && jsonObject.getString("LastComTime").length() > 0)
					device.setLastCmdDt(tu.convertTimeToLong(jsonObject.getString("LastComTime")));
				
				if (jsonObject.optString("IsAttent") != null && jsonObject.optString("IsAttent").length() > 0){
					int follow = -1;
					// Only the texts "false" and "true" give 0 and 1. Values such as "yes" leave
					// follow at -1, so setFollow is skipped and the Device keeps its default.
					if ("false".endsWith(jsonObject.optString("IsAttent"))){
						follow = 0;
					} else if ("true".endsWith(jsonObject.optString("IsAttent"))){
						follow = 1;
					}
					
					if (follow != -1){
						device.setFollow(follow);
					}
				}
				
				// optString returns "" rather than null, so this test always passes; optInt gives
				// 0 when Direction is missing or not numeric.
				if (jsonObject.optString("Direction") != null){
					device.setDirect(jsonObject.optInt("Direction"));
				}
				
				device.setImeiNo(jsonObject.getString("IMEI"));


				if (jsonObject.getString("BLatitude") != null && jsonObject.getString("BLatitude").length() > 0){
					// Double.parseDouble throws NumberFormatException on non-numeric text, which
					// ends the whole parse.
					device.setLat(Double.parseDouble(jsonObject.getString("BLatitude")));
				}
				
				if (jsonObject.getString("LocateType") != null && jsonObject.getString("LocateType").length() > 0) {
					String locateType = "";
					// Code 1 maps to "GPS"; 2, 4 and 5 map to string resources, so context must be
					// non-null for those codes; 0 and 8 map to fixed text. Any other code leaves
					// locateType as "".
					if ("1".endsWith(jsonObject.getString("LocateType"))){
						locateType = "GPS";
					} else if ("2".endsWith(jsonObject.getString("LocateType"))){
						locateType = context.getResources().getString(R.string.base_station);
					} else if ("0".endsWith(jsonObject.getString("LocateType"))){
						locateType = "未知";
					} else if ("4".endsWith(jsonObject.getString("LocateType"))){
						locateType = context.getResources().getString(R.string.beidou_station);
					} else if ("5".endsWith(jsonObject.getString("LocateType"))){
						locateType = context.getResources().getString(R.string.gps_beidou_station);
					} else if ("8".endsWith(jsonObject.getString("LocateType"))){
						locateType = "格洛纳斯 ";
					}
					device.setLocateType(locateType);
				}
				if (jsonObject.getString("BLongitude") != null && jsonObject.getString("BLongitude").length() > 0){
					device.setLon(Double.parseDouble(jsonObject.getString("BLongitude")));
				}
				
				if (jsonObject.getString("Longitude") != null && jsonObject.getString("Longitude").length() > 0){
					device.setLonGps(Double.parseDouble(jsonObject.getString("Longitude")));
				}
				
				if (jsonObject.getString("Latitude") != null && jsonObject.getString("Latitude").length() > 0){
					device.setLatGps(Double.parseDouble(jsonObject.getString("Latitude")));
				}
				
				
				if (jsonObject.getString("PowerRate") != null && jsonObject.getString("PowerRate").length() > 0) {
					device.setPowerRate(Integer.parseInt(jsonObject.getString("PowerRate")));
				}
				
				if (jsonObject.getString("MLongitude") != null && jsonObject.getString("MLongitude").length() > 0){
					// The M-prefixed pair goes to gLon/gLat, B-prefixed to lon/lat, and plain
					// Longitude/Latitude to lonGps/latGps, giving three separate coordinate pairs.
					device.setgLon(Double.parseDouble(jsonObject.getString("MLongitude")));
				}
				
				if (jsonObject.getString("MLatitude") != null && jsonObject.getString("MLatitude").length() > 0){
					device.setgLat(Double.parseDouble(jsonObject.getString("MLatitude")));
				}
				
				// Copied without checks, so a JSON null arrives as the text "null".
				device.setGpsRate(jsonObject.getString("GpsRate"));// gps强弱
				
				device.setGsmRate(jsonObject.getString("GsmRate"));// gsm强弱
				
				device.setDipperRate(jsonObject.getString("DipperRate"));// DipperRate
				
				if (jsonObject.getString("Speed") != null && jsonObject.getString("Speed").length() > 0){
					device.setRate(Float.parseFloat(jsonObject.getString("Speed")));// 速度
				}
				
				device.setStopDt(jsonObject.getString("StopTime"));// 停留时间
				
				if (jsonObject.getString("TerId") != null && jsonObject.getString("TerId").length() > 0){
					device.setTerId(Integer.parseInt(jsonObject.getString("TerId")));// TerId
				}
				
				device.setTerName(jsonObject.getString("TerName"));// TerName
				
				if (jsonObject.getString("TerId") != null && jsonObject.getString("TerId").length() > 0){
					device.setTerTypeID(Integer.parseInt(jsonObject.getString("TerId")));// TerTypeID
				}
				
				device.setTerTypeName(jsonObject.getString("TerTypeCode"));// TerTypeCode
				
				// Code "1" becomes 0, "2" becomes 1, "3" stays 3 and "0" becomes 4. Any other
				// non-empty code, such as "7", stores -1.
				if (jsonObject.getString("RunStatus") != null && jsonObject.getString("RunStatus").length() > 0){
					int RunStatus = -1;
					if ("1".equals(jsonObject.getString("RunStatus"))) {
						RunStatus = 0;
					} else if ("2".equals(jsonObject.getString("RunStatus"))) {
						RunStatus = 1;
					} else if ("3".equals(jsonObject.getString("RunStatus"))) {
						RunStatus = 3;
					} else if ("0".equals(jsonObject.getString("RunStatus"))) {
						RunStatus = 4;
					}
					device.setTerUseStatuse(RunStatus);
				}
				
				list.add(device);
			}
		} catch (Exception e) {
			// Only printed; the partial list is still returned to the caller.
			e.printStackTrace();
		}
		return list;
	}

	
}
