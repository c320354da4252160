/*
 * Holds the editable details of a user's saved vehicle, identified by userAutoModelID. Dates and
 * mileage are kept as strings with no parsing or format check, so the text the caller sets is
 * exactly what gets carried.
 */
package com.mc.jsonparams;

public class SaveCarInfo {
	/**用户车型表ID*/
	private int userAutoModelID;
	
	/**车牌号*/
	private String plateNumber;
	
	/**上路时间*/
	private String onRoadTime;
	
	/**生产日期*/
	private String produceDate;
	
	/**上路里程*/
	private String onRoadMileage;

	public int getUserAutoModelID() {
		return userAutoModelID;
	}

	public void setUserAutoModelID(int userAutoModelID) {
		this.userAutoModelID = userAutoModelID;
	}

	public String getOnRoadTime() {
		return onRoadTime;
	}

	public void setOnRoadTime(String onRoadTime) {
		this.onRoadTime = onRoadTime;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getProduceDate() {
		return produceDate;
	}

	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}

	public String getOnRoadMileage() {
		return onRoadMileage;
	}

	public void setOnRoadMileage(String onRoadMileage) {
		this.onRoadMileage = onRoadMileage;
	}
}
