/*
 * Holds one tracked terminal's details as a plain Serializable bean. Every field is private and is
 * reached only through its matching getter and setter, with no validation, conversion or defaults
 * beyond Java's zero and null. Nothing in the class ties fields to each other, so callers must
 * fill related values such as lon/lat or gLon/gLat as pairs themselves. Its fields are all Strings
 * and primitives, so an instance can be serialized as a whole.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import java.io.Serializable;

/**
 * 设备实体类
 * 
 */
public class DeviceDetail implements Serializable {

	/**
	 * Mileage is stored as text rather than as a number, so any arithmetic on it needs parsing by
	 * the caller.
	 */
	private String mileage;
	
	/**
	 * GsmRate, DipperRate and gpsRate are Strings, while rate is a float and powerRate an int, so
	 * these three carry whatever text the source supplies.
	 */
	private String GsmRate;
	
	private String DipperRate;
	
	private String gpsRate;
	
	/**终端类型ID**/
	private int terTypeID; 
	
	/**设备Imei号**/
	private String imeiNo;
	
	/**定位类型**/
	private String locateType;
	
	/**详细位置**/
	private String address;
	
	/**经度**/
	private double lon;
	
	/**纬度**/
	private double lat;
	
	private String terTypeName;
	
	/**
	 * stopDt is a String, unlike alarmDt, createDt, expirationDT and LastCmdDt, which are longs;
	 * this class does not fix their format or units.
	 */
	private String stopDt;
	
	private int terId;
	
	private String terName;
	
	private int follow;
	
	private float rate;
	
	private int powerRate;
	
	
	private int terUseStatuse;
	
	private String alarmContent;
	
	private long alarmDt;
	
	private long createDt;
	
	private long expirationDT;
	
	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	
	private long LastCmdDt;

	public String getGsmRate() {
		return GsmRate;
	}

	/**
	 * The parameter differs from the field only in case, so the assignment needs no this
	 * qualifier.
	 */
	public void setGsmRate(String gsmRate) {
		GsmRate = gsmRate;
	}

	public String getDipperRate() {
		return DipperRate;
	}

	public void setDipperRate(String dipperRate) {
		DipperRate = dipperRate;
	}

	public String getGpsRate() {
		return gpsRate;
	}

	public void setGpsRate(String gpsRate) {
		this.gpsRate = gpsRate;
	}

	
	public int getTerTypeID() {
		return terTypeID;
	}

	public void setTerTypeID(int terTypeID) {
		this.terTypeID = terTypeID;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}

	public String getLocateType() {
		return locateType;
	}

	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getTerTypeName() {
		return terTypeName;
	}

	public void setTerTypeName(String terTypeName) {
		this.terTypeName = terTypeName;
	}

	public String getStopDt() {
		return stopDt;
	}

	public void setStopDt(String stopDt) {
		this.stopDt = stopDt;
	}

	public int getTerId() {
		return terId;
	}

	public void setTerId(int terId) {
		this.terId = terId;
	}

	public String getTerName() {
		return terName;
	}

	public void setTerName(String terName) {
		this.terName = terName;
	}

	

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getPowerRate() {
		return powerRate;
	}

	public void setPowerRate(int powerRate) {
		this.powerRate = powerRate;
	}

	public int getTerUseStatuse() {
		return terUseStatuse;
	}

	public void setTerUseStatuse(int terUseStatuse) {
		this.terUseStatuse = terUseStatuse;
	}

	public String getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}

	public long getAlarmDt() {
		return alarmDt;
	}

	public void setAlarmDt(long alarmDt) {
		this.alarmDt = alarmDt;
	}

	public long getCreateDt() {
		return createDt;
	}

	public void setCreateDt(long createDt) {
		this.createDt = createDt;
	}

	public long getExpirationDT() {
		return expirationDT;
	}

	public void setExpirationDT(long expirationDT) {
		this.expirationDT = expirationDT;
	}


	public long getLastCmdDt() {
		return LastCmdDt;
	}

	public void setLastCmdDt(long lastCmdDt) {
		LastCmdDt = lastCmdDt;
	}
	
	/**
	 * gLon and gLat are a second coordinate pair kept apart from lon and lat; nothing here
	 * converts between the two pairs.
	 */
	private double gLon;
	
	private double gLat;

	public double getgLon() {
		return gLon;
	}

	public void setgLon(double gLon) {
		this.gLon = gLon;
	}

	public double getgLat() {
		return gLat;
	}

	public void setgLat(double gLat) {
		this.gLat = gLat;
	}

	/**
	 * The output begins with "Device [" and leaves out mileage, the three rate strings, LastCmdDt,
	 * gLon and gLat, so logs built from it do not show those values.
	 */
	@Override
	public String toString() {
		return "Device [terTypeID=" + terTypeID + ", imeiNo="
				+ imeiNo + ", locateType=" + locateType + ", address="
				+ address + ", lon=" + lon + ", lat=" + lat
				+ ", terTypeName=" + terTypeName + ", stopDt=" + stopDt
				+ ", terId=" + terId + ", terName=" + terName + ", follow="
				+ follow + ", rate=" + rate + ", powerRate=" + powerRate
				+ ", terUseStatuse=" + terUseStatuse + ", alarmContent="
				+ alarmContent + ", alarmDt=" + alarmDt + ", createDt="
				+ createDt + ", ExpirationDT=" + expirationDT + "]";
	}

}
