/*
 * Turns a device-detail JSON string into a DeviceDetails, taking terminal fields from the top
 * level and vehicle fields from the nested "Car" object. Each field is copied only when its text
 * is not the literal "null", and timestamps have 'T' replaced by a space. Any exception is caught
 * and printed, so callers always get a non-null object that may be only partly filled.
 */
package com.melrevel.posonline.baidu.parse;

import com.melrevel.posonline.baidu.entity.DeviceDetails;

import org.json.JSONObject;

public class DeviceInfoParse {
	public static DeviceDetails parseDeviceInfo(String detail) {
		DeviceDetails data = new DeviceDetails();

		try {
			// Null input, input of length 0 or 1, or text lacking the substring "BrandCode"
			// returns an empty DeviceDetails without parsing.
			if (detail == null || detail.length() <= 1 || !detail.contains("BrandCode")) {
				return data;
			}
			JSONObject datailObject = new JSONObject(detail);
			
			// getJSONObject throws if "Car" is missing or not an object; the catch then returns
			// the still-empty data.
			JSONObject carObj = datailObject.getJSONObject("Car");
			
			// org.json's getString throws for a missing key instead of returning null, and a JSON
			// null comes back as the text "null". The string comparison filters the JSON null
			// case, while a missing key stops every field after it.
			if (carObj.getString("BrandCode") != null && !carObj.getString("BrandCode").equals("null")){
				data.setBarndCarVersion(carObj.getString("BrandCode"));
			}
			
			if (datailObject.getString("TerTypeCode") != null && !datailObject.getString("TerTypeCode").equals("null")){
				data.setTerTypeId(datailObject.getString("TerTypeCode"));
			}
			
			if (datailObject.getString("IMEI") != null && !datailObject.getString("IMEI").equals("null")){
				data.setImeiNo(datailObject.getString("IMEI"));
			}
			
			if (datailObject.getString("Mobile") != null && !datailObject.getString("Mobile").equals("null")){
				data.setSimNo(datailObject.getString("Mobile"));
			}
			
			if (datailObject.getString("MainMobile") != null && !datailObject.getString("MainMobile").equals("null")){
				data.setGuardianNo(datailObject.getString("MainMobile"));
			}
			
			
			if (datailObject.getString("InNetTime") != null && !datailObject.getString("InNetTime").equals("null")){
				// Values shaped like "yyyy-MM-ddTHH:mm:ss.fff" become "yyyy-MM-dd HH:mm:ss" after
				// substring(0, 19). Text shorter than 19 characters throws
				// StringIndexOutOfBoundsException and ends parsing.
				data.setRegDt(datailObject.getString("InNetTime").replace("T", " ").substring(0, 19));
			}
			
			if (datailObject.getString("ExpireTime") != null && !datailObject.getString("ExpireTime").equals("null")){
				data.setExpirationDt(datailObject.getString("ExpireTime").replace("T", " ").substring(0, 19));
			}
		
			

			
			if (carObj.getString("Contact") != null && !carObj.getString("Contact").equals("null")){
				data.setContactName(carObj.getString("Contact"));
			}
			
			if (carObj.getString("Tel") != null && !carObj.getString("Tel").equals("null")){
				data.setContactTel(carObj.getString("Tel"));
			}
			
			if (carObj.getString("Model") != null && !carObj.getString("Model").equals("null")){
				data.setCarTypeName(carObj.getString("Model"));// 车型
			}
			

			String colorTemp = null;

			if (colorTemp != null && colorTemp.length() > 0){
				data.setId(Integer.parseInt(colorTemp));
			}
			
			if (carObj.getString("PlateNo") != null && !carObj.getString("PlateNo").equals("null")){
				data.setCarNum(carObj.getString("PlateNo"));// 车牌号
			}
			
			if (carObj.getString("Color") != null && !carObj.getString("Color").equals("null")){
				data.setCarColor(carObj.getString("Color"));// 颜色
			}
			
			// SetupTime is also skipped when it equals the placeholder "1900/1/1 0:00:00". Unlike
			// InNetTime it is not cut to 19 characters; only 'T' is replaced.
			if (carObj.getString("SetupTime") != null && !carObj.getString("SetupTime").equals("null") && !carObj.getString("SetupTime").equals("1900/1/1 0:00:00")){
				data.setSetupTime(carObj.getString("SetupTime").replace("T", " "));// 上线时间
			}
		
		
			if (carObj.getString("VIN") != null && !carObj.getString("VIN").equals("null")){
				data.setCarVin(carObj.getString("VIN"));// 车辆VIN
			}
			
			if (carObj.getString("Displacement") != null && !carObj.getString("Displacement").equals("null")){
				data.setCarDisplacement(carObj.getString("Displacement"));// 排量
			}
			
			if (carObj.getString("CreateTime") != null && !carObj.getString("CreateTime").equals("null")){
				data.setCreateTime(carObj.getString("CreateTime").replace("T", " "));// 创建时间
			}
	
			if (carObj.getString("UpdateTime") != null && !carObj.getString("UpdateTime").equals("null")){
				data.setUpdateTime(carObj.getString("UpdateTime").replace("T", " "));// 修改时间
			}
			
			if (datailObject.getString("TerName") != null && !datailObject.getString("TerName").equals("null")){
				data.setTerName(datailObject.getString("TerName"));// 终端名称
			}
			
		
			if (carObj.getString("RegCertNumber") != null && !carObj.getString("RegCertNumber").equals("null")){
				data.setRegCertificateNumber(carObj.getString("RegCertNumber"));// 登记证书号
			}
			
			if (carObj.getString("EngineNumber") != null && !carObj.getString("EngineNumber").equals("null")){
				data.setEngineNumber(carObj.getString("EngineNumber"));// 发动机号
			}

		} catch (Exception e) {
			// The error is only printed; fields set before the failure remain in the returned
			// object.
			e.printStackTrace();
		}
		return data;
	}
}
