/*
 * Holds one user vehicle's summary: its ID, brand and model names, start year, plate number, image
 * string, default and completeness flags and a service-record count. Accessors only store and
 * return values, so no field is checked against another.
 */
package com.mc.bean;

public class MyCarBean {
	private int userAutoModelID;// 爱车ID
	private String autoBrandName;// 品牌名称
	private String autoModelName;// 车型名字
	/**
	 * Kept as a String, so numeric use needs parsing by the reader.
	 */
	private String startYear;// 车辆购买年份
	private String plateNumber;// 车辆牌照号码
	private String autoModelImage;// 车辆图片
	/**
	 * Both flags read false until set; their setters drop the is prefix, as in isDefault and
	 * setDefault.
	 */
	private boolean isDefault;//是否默认
	private boolean isComplete;//是否完善
	/**
	 * Reads 0 until set, the same as a car with no records.
	 */
	private int servercount;//服务记录
	public int getUserAutoModelID() {
		return userAutoModelID;
	}
	public void setUserAutoModelID(int userAutoModelID) {
		this.userAutoModelID = userAutoModelID;
	}
	public String getAutoBrandName() {
		return autoBrandName;
	}
	public void setAutoBrandName(String autoBrandName) {
		this.autoBrandName = autoBrandName;
	}
	public String getAutoModelName() {
		return autoModelName;
	}
	public void setAutoModelName(String autoModelName) {
		this.autoModelName = autoModelName;
	}
	public String getStartYear() {
		return startYear;
	}
	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getAutoModelImage() {
		return autoModelImage;
	}
	public void setAutoModelImage(String autoModelImage) {
		this.autoModelImage = autoModelImage;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public int getServercount() {
		return servercount;
	}
	public void setServercount(int servercount) {
		this.servercount = servercount;
	}
	
}
