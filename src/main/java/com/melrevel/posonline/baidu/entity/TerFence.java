/*
 * Plain holder for one fence record, filled by FenceListParse from the server's "Fence" objects.
 * It keeps a name, an alarm type, region text for Baidu and Google coordinates, numeric id, type,
 * coordinate type and terminal count, and audit strings. Setters only store and getters only
 * return, with no validation.
 */
package com.melrevel.posonline.baidu.entity;

public class TerFence {
    /**
     * The two region fields hold the raw BRegion and MRegion text unparsed; turning them into map
     * shapes is left to callers.
     */
    private String fenceName,AlarmType,BaiduLatLngRadius,GoogleLatLngRadius;
    /**
     * These ints stay 0 when the parser does not set them; in FenceListParse's one-key mode only
     * fenceId among them is assigned.
     */
    private int CoordType,fenceId,FenceType,TerCount;
    private String CreateTime,CreateUser,UpdateTime,UpdateUser,Remark;
    
	
	public String getFenceName() {
		return fenceName;
	}
	public void setFenceName(String fenceName) {
		this.fenceName = fenceName;
	}
	public int getFenceId() {
		return fenceId;
	}
	public void setFenceId(int fenceId) {
		this.fenceId = fenceId;
	}
	public String getBaiduLatLngRadius() {
		return BaiduLatLngRadius;
	}
	public void setBaiduLatLngRadius(String baiduLatLngRadius) {
		BaiduLatLngRadius = baiduLatLngRadius;
	}
	public String getGoogleLatLngRadius() {
		return GoogleLatLngRadius;
	}
	public void setGoogleLatLngRadius(String googleLatLngRadius) {
		GoogleLatLngRadius = googleLatLngRadius;
	}
	public String getAlarmType() {
		return AlarmType;
	}
	public void setAlarmType(String alarmType) {
		AlarmType = alarmType;
	}
	public int getFenceType() {
		return FenceType;
	}
	public void setFenceType(int fenceType) {
		FenceType = fenceType;
	}
	public int getCoordType() {
		return CoordType;
	}
	public void setCoordType(int coordType) {
		CoordType = coordType;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getUpdateUser() {
		return UpdateUser;
	}
	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getTerCount() {
		return TerCount;
	}
	public void setTerCount(int terCount) {
		TerCount = terCount;
	}
	
    
}
