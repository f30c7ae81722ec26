/*
 * Serializable record of one tracked terminal's latest state: identity, type, position in three
 * coordinate pairs, rate and power values, satellite counts, alarm details and several timestamps.
 * It has no logic beyond field access and toString. Whatever fills it decides the units and
 * formats, since times arrive either as long values or as text.
 */
package com.melrevel.posonline.baidu.entity;

import java.io.Serializable;

public class Device implements Serializable {

	/**
	 * terTypeID holds the type as an int while terTypeName carries its text; the two are set
	 * independently.
	 */
	private int terTypeID;
	private String imeiNo;
	private String locateType;
	private String address;
	/**
	 * lon and lat are a third pair alongside lonGps/latGps and gLon/gLat; nothing here converts
	 * between them, so each pair must be set separately.
	 */
	private double lon;
	private double lat;
	private String terTypeName;
	private String stopDt;
	private String gpsRate;// 卫星数
	private int terId;
	private String terName;
	private int follow;
	/**
	 * rate is a float and powerRate an int; neither is range-checked here, so any value is stored
	 * as given.
	 */
	private float rate;
	private int powerRate;
	private int terUseStatuse;
	private int direct;					// 方向
	private String alarmContent;
	/**
	 * alarmDt, createDt, expirationDT and LastCmdDt are long while stopDt and locateTime are
	 * String, so time values reach this class in two forms.
	 */
	private long alarmDt;

	private long createDt;
	private long expirationDT;
	private long LastCmdDt;

	/**
	 * Satellite counts such as gpsRate, DipperRate and GsmRate, and also mileage, are kept as
	 * text, so any numeric comparison needs parsing first.
	 */
	private String DipperRate; 			// 北斗卫星数
	private String GsmRate; 			// GSM卫星数
	private String mileage; 			// 里程 km; 总里程
	private double lonGps; 				// 原始精度
	private double latGps; 				// 原始精度
	private double gLon; 				// 经过偏移的精度（测距离）
	private double gLat; 				// 经过偏移的精度
	private String runStatusName;
	private String stopTimeSpan;
	private String locateTime; 			// 当前位置定位时间
	
	/**
	 * totalItems and isAlarm are set only through their setters and are left out of toString.
	 */
	private int totalItems;
	private boolean isAlarm;
	
	public String getRunStatusName() {
		return runStatusName;
	}

	public void setRunStatusName(String runStatusName) {
		this.runStatusName = runStatusName;
	}

	public String getStopTimeSpan() {
		return stopTimeSpan;
	}

	public void setStopTimeSpan(String stopTimeSpan) {
		this.stopTimeSpan = stopTimeSpan;
	}

	public String getLocateTime() {
		return locateTime;
	}

	public void setLocateTime(String locateTime) {
		this.locateTime = locateTime;
	}

	public double getLonGps() {
		return lonGps;
	}

	public void setLonGps(double lonGps) {
		this.lonGps = lonGps;
	}

	public double getLatGps() {
		return latGps;
	}

	public void setLatGps(double latGps) {
		this.latGps = latGps;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getGsmRate() {
		return GsmRate;
	}

	/**
	 * The parameter gsmRate differs from the field GsmRate only in case, so the assignment needs
	 * no this. prefix; the same holds for DipperRate and LastCmdDt.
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

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	/**
	 * Prints the fields from terTypeID to gLat; runStatusName, stopTimeSpan, locateTime,
	 * totalItems and isAlarm are not included.
	 */
	@Override
	public String toString() {
		return "Device [terTypeID=" + terTypeID + ", imeiNo=" + imeiNo + ", locateType=" + locateType + ", address="
				+ address + ", lon=" + lon + ", lat=" + lat + ", terTypeName=" + terTypeName + ", stopDt=" + stopDt
				+ ", gpsRate=" + gpsRate + ", terId=" + terId + ", terName=" + terName + ", follow=" + follow
				+ ", rate=" + rate + ", powerRate=" + powerRate + ", terUseStatuse=" + terUseStatuse + ", direct="
				+ direct + ", alarmContent=" + alarmContent + ", alarmDt=" + alarmDt + ", createDt=" + createDt
				+ ", expirationDT=" + expirationDT + ", LastCmdDt=" + LastCmdDt + ", DipperRate=" + DipperRate
				+ ", GsmRate=" + GsmRate + ", mileage=" + mileage + ", lonGps=" + lonGps + ", latGps=" + latGps
				+ ", gLon=" + gLon + ", gLat=" + gLat + "]";
	}

	/**
	 * A boolean getter named isAlarm paired with setAlarm, so JavaBeans-style tools see a property
	 * called alarm.
	 */
	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

}
