/*
 * Turns one device record in JSON text into a Device for the map screen, converting timestamps,
 * coordinates, counts and status codes on the way. Most keys are read with getString, so an absent
 * key, like a number that fails to parse, throws and ends in the catch, which returns null instead
 * of a half-filled device. Location-source and run-status codes become display labels or small
 * integers, and the Context is used only to look up localized labels.
 */
package com.melrevel.posonline.baidu.parse;

import android.content.Context;
import android.util.Log;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.util.TimeUtil;

import org.json.JSONObject;

public class MapPositionMessageParse {

	public static Device parsePositionDeviceJson(String deviceJson, Context context){
		Device device = new Device();
		try {
			TimeUtil timeUtil = new TimeUtil();
			JSONObject deviceJb = new JSONObject(deviceJson);
			device.setAlarmContent(deviceJb.getString("AlarmContent"));
			// getString throws on an absent key instead of returning null, so only the length test
			// decides anything here: an empty string skips the setter and leaves the Device
			// default.
			if(deviceJb.getString("AlarmTime") != null && deviceJb.getString("AlarmTime").length() > 0)
				device.setAlarmDt(timeUtil.convertTimeToLong(deviceJb.getString("AlarmTime")));
			if(deviceJb.getString("LastComTime") != null && deviceJb.getString("LastComTime").length() > 0)
				device.setLastCmdDt(timeUtil.convertTimeToLong(deviceJb.getString("LastComTime")));
			// IsAttent is read with optString, which gives an empty string for an absent key, so a
			// missing value skips this block instead of failing the whole parse.
			if(deviceJb.optString("IsAttent") != null && deviceJb.optString("IsAttent").length() > 0){
				int attent = -1;
				if("false".endsWith(deviceJb.optString("IsAttent")))
					attent = 0;
				else if("true".endsWith(deviceJb.optString("IsAttent")))
					attent = 1;
				// A value matching neither branch keeps -1, and then the follow state is left
				// unset.
				if(attent != -1)
				device.setFollow(attent);
			}
			// optString does not return null, so the direction is always set; optInt gives 0 when
			// Direction is absent or not numeric.
			if(deviceJb.optString("Direction") != null)
				device.setDirect(deviceJb.optInt("Direction"));
			device.setImeiNo(deviceJb.getString("IMEI"));
			if(deviceJb.getString("BLatitude") != null && deviceJb.getString("BLatitude").length() > 0)
			device.setLat(Double.parseDouble(deviceJb.getString("BLatitude")));
			// The code is non-empty here, so each single-character test matches only that exact
			// code: 1 gives GPS, 2, 4 and 5 take string resources, 0 and 8 take fixed text, and
			// any other code stores an empty label.
			if(deviceJb.getString("LocateType") != null && deviceJb.getString("LocateType").length() > 0){
				String locateType = "";
				if("1".endsWith(deviceJb.getString("LocateType")))
					locateType = "GPS";
				else if("2".endsWith(deviceJb.getString("LocateType")))
					locateType = context.getResources().getString(R.string.base_station);
				else if("0".endsWith(deviceJb.getString("LocateType")))
					locateType = "未知";
				else if("4".endsWith(deviceJb.getString("LocateType")))
					locateType = context.getResources().getString(R.string.beidou_station);
				else if("5".endsWith(deviceJb.getString("LocateType")))
					locateType = context.getResources().getString(R.string.gps_beidou_station);
				else if("8".endsWith(deviceJb.getString("LocateType")))
					locateType = "格洛纳斯 ";
				device.setLocateType(locateType);
			
			}
			if(deviceJb.getString("BLongitude") != null && deviceJb.getString("BLongitude").length() > 0)
			device.setLon(Double.parseDouble(deviceJb.getString("BLongitude")));
			if(deviceJb.getString("Longitude") != null && deviceJb.getString("Longitude").length() > 0)
			device.setLonGps(Double.parseDouble(deviceJb.getString("Longitude")));
			if(deviceJb.getString("Latitude") != null && deviceJb.getString("Latitude").length() > 0)
			device.setLatGps(Double.parseDouble(deviceJb.getString("Latitude")));
			// Integer.parseInt rejects a decimal such as "50.5", so such a value makes the whole
			// method return null.
			if(deviceJb.getString("PowerRate") != null && deviceJb.getString("PowerRate").length() > 0){
				device.setPowerRate(Integer.parseInt(deviceJb.getString("PowerRate")));
			}
			if(deviceJb.getString("MLongitude") != null && deviceJb.getString("MLongitude").length() > 0)
				device.setgLon(Double.parseDouble(deviceJb.getString("MLongitude")));
			if(deviceJb.getString("MLatitude") != null && deviceJb.getString("MLatitude").length() > 0)
				device.setgLat(Double.parseDouble(deviceJb.getString("MLatitude")));
			device.setGpsRate(deviceJb.getString("GpsRate"));
			device.setGsmRate(deviceJb.getString("GsmRate"));
			device.setDipperRate(deviceJb.getString("DipperRate"));
			Log.i("tag", "tag=" + deviceJb.getString("GpsRate"));
			if(deviceJb.getString("Speed") != null && deviceJb.getString("Speed").length() > 0)
			device.setRate(Float.parseFloat(deviceJb.getString("Speed")));
			device.setStopDt(deviceJb.getString("StopTime"));
			if(deviceJb.getString("TerId") != null && deviceJb.getString("TerId").length() > 0)
				device.setTerId(Integer.parseInt(deviceJb.getString("TerId")));
			device.setTerName(deviceJb.getString("TerName"));
			if(deviceJb.getString("TerId") != null && deviceJb.getString("TerId").length() > 0)
				device.setTerTypeID(Integer.parseInt(deviceJb.getString("TerId")));
			device.setTerTypeName(deviceJb.getString("TerTypeCode"));
			
			// The server code is remapped: "1" stores 0, "2" stores 1, "3" stores 3, "0" stores 4;
			// an unknown code such as "7" stores -1, since, unlike the follow state, -1 is
			// written.
			if(deviceJb.getString("RunStatus") != null && deviceJb.getString("RunStatus").length() > 0){
				int TerUseStatuse = -1;
				if ("1".equals(deviceJb.getString("RunStatus"))) {
					TerUseStatuse = 0;
				} else if ("2".equals(deviceJb.getString("RunStatus"))) {
					TerUseStatuse = 1;
				} else if ("3".equals(deviceJb.getString("RunStatus"))) {
					TerUseStatuse = 3;
				} else if ("0".equals(deviceJb.getString("RunStatus"))) {
					TerUseStatuse = 4;
				}
				device.setTerUseStatuse(TerUseStatuse);
			}
			
			if(deviceJb.getString("RunStatusName") != null && deviceJb.getString("RunStatusName").length() > 0)
				device.setRunStatusName(deviceJb.getString("RunStatusName"));
			if(deviceJb.getString("LocateTime") != null && deviceJb.getString("LocateTime").length() > 0)
				device.setLocateTime(deviceJb.getString("LocateTime"));
			
			if(deviceJb.getString("StopTimeSpan") != null && deviceJb.getString("StopTimeSpan").length() > 0)
				device.setStopTimeSpan(deviceJb.getString("StopTimeSpan"));
			
		} catch (Exception e) {
			e.printStackTrace();
			// A missing key or a malformed value leaves no device the caller could take as valid.
			return null;
		}
		// Reached only when every read and conversion succeeded.
		return device;
	}
}
