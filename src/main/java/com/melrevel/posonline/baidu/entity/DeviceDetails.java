/*
 * Plain holder for a terminal's registration and vehicle details: identifiers, SIM and contact
 * data, car description, and creation and update times. Unlike Device it is not Serializable, and
 * it keeps its dates and terTypeId as text. Every accessor just reads or writes one field with no
 * validation, so nulls and empty strings pass through unchanged.
 */
package com.melrevel.posonline.baidu.entity;

public class DeviceDetails {
	/**
	 * id and brandId are the only int fields; all others are String and default to null.
	 */
	private int id;
	private String barndCarVersion;
	private String terTypeId;
	private String terName;
	private String terType;
	private String imeiNo;
	/**
	 * simNo, contactTel and carNum are kept as text, so leading zeros or letters are preserved as
	 * given.
	 */
	private String simNo;
	private String regDt;
	/**
	 * expirationDt is a String here, whereas Device stores its expiration as a long, so moving
	 * values between the two needs conversion.
	 */
	private String expirationDt;
	private String contactName;
	private String contactTel;
	private String remark;
	private int brandId ;
	private String carTypeName;
	private String carNum;
	private String carColor;
	private String setupTime;
	/**
	 * CreateTime and UpdateTime start with a capital letter, so their setters assign without this.
	 * because the lower-case parameter names do not clash.
	 */
	private String CreateTime;
	private String UpdateTime;
	private String carVin;
	private String carDisplacement;
	private String regCertificateNumber;
	private String engineNumber;
		/**
		 * guardianNo is stored and exposed like the rest but is not part of toString.
		 */
		private String guardianNo;
		public String getGuardianNo() {
			return guardianNo;
		}
		public void setGuardianNo(String guardianNo) {
			this.guardianNo = guardianNo;
		}
	/**
	 * barndCarVersion is read and written under that exact spelling, including in toString.
	 */
	public String getBarndCarVersion() {
		return barndCarVersion;
	}
	public void setBarndCarVersion(String barndCarVersion) {
		this.barndCarVersion = barndCarVersion;
	}
	public String getTerTypeId() {
		return terTypeId;
	}
	public void setTerTypeId(String terTypeId) {
		this.terTypeId = terTypeId;
	}
	public String getTerName() {
		return terName;
	}
	public void setTerName(String terName) {
		this.terName = terName;
	}
	public String getTerType() {
		return terType;
	}
	public void setTerType(String terType) {
		this.terType = terType;
	}
	public String getImeiNo() {
		return imeiNo;
	}
	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}
	public String getSimNo() {
		return simNo;
	}
	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}
	public String getRegDt() {
		return regDt;
	}
	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}
	public String getExpirationDt() {
		return expirationDt;
	}
	public void setExpirationDt(String expirationDt) {
		this.expirationDt = expirationDt;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactTel() {
		return contactTel;
	}
	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getBrandId() {
		return brandId;
	}
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public String getCarTypeName() {
		return carTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	public int getId() {
		return id;
	}
	
	/**
	 * There is no check on id, and 0 is also the value left when setId is never called.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getSetupTime() {
		return setupTime;
	}
	public void setSetupTime(String setupTime) {
		this.setupTime = setupTime;
	}
	
	
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	
	public String getCarVin() {
		return carVin;
	}
	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}
	public String getCarDisplacement() {
		return carDisplacement;
	}
	public void setCarDisplacement(String carDisplacement) {
		this.carDisplacement = carDisplacement;
	}
	public String getRegCertificateNumber() {
		return regCertificateNumber;
	}
	public void setRegCertificateNumber(String regCertificateNumber) {
		this.regCertificateNumber = regCertificateNumber;
	}
	public String getEngineNumber() {
		return engineNumber;
	}
	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}
	/**
	 * Lists every field except guardianNo, in declaration order.
	 */
	@Override
	public String toString() {
		return "DeviceDetails [id=" + id + ", barndCarVersion=" + barndCarVersion + ", terTypeId=" + terTypeId
				+ ", terName=" + terName + ", terType=" + terType + ", imeiNo=" + imeiNo + ", simNo=" + simNo
				+ ", regDt=" + regDt + ", expirationDt=" + expirationDt + ", contactName=" + contactName
				+ ", contactTel=" + contactTel + ", remark=" + remark + ", brandId=" + brandId + ", carTypeName="
				+ carTypeName + ", carNum=" + carNum + ", carColor=" + carColor + ", setupTime=" + setupTime
				+ ", CreateTime=" + CreateTime + ", UpdateTime=" + UpdateTime + ", carVin=" + carVin
				+ ", carDisplacement=" + carDisplacement + ", regCertificateNumber=" + regCertificateNumber
				+ ", engineNumber=" + engineNumber + "]";
	}
	
	
}
