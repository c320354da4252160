/*
 * Holds an order submission: service date, user and user-vehicle ids, time-slot flag, project and
 * station ids, order source, two price figures, and the list of chosen products. Nothing is
 * computed or checked here, so every field reaches the request exactly as the caller set it.
 */
package com.mc.jsonparams;

import java.util.List;

public class OrderSubmitParam {
	
	/**服务日期*/
	private String serviceDate;
	/**用户ID*/
	private int userID;
	/**用户车型id*/
	private int userautoID;
	/**预约时段*/
	private int isMorning;
	/**服务项目sumer*/
	private double servicePrice;
	/**产品List*/
	private List<BrandListInService> services;
	private int orderSource;
	/**
	 * itemAmount is independent of servicePrice; neither is derived from the other or from the
	 * services list.
	 */
	private double itemAmount;
	private int projectID;
	private int stationID;
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public int getStationID() {
		return stationID;
	}
	public void setStationID(int stationID) {
		this.stationID = stationID;
	}

	public String getServiceDate() {
		return serviceDate;
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
	public int getUserautoID() {
		return userautoID;
	}
	public void setUserautoID(int userautoID) {
		this.userautoID = userautoID;
	}	
	public int getIsMorning() {
		return isMorning;
	}
	public void setIsMorning(int isMorning) {
		this.isMorning = isMorning;
	}

	public double getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}
	public double getItemAmount() {
		return itemAmount;
	}
	public void setItemAmount(double itemAmount) {
		this.itemAmount = itemAmount;
	}
	public int getOrderSource() {
		return orderSource;
	}
	public void setOrderSource(int orderSource) {
		this.orderSource = orderSource;
	}
	public List<BrandListInService> getServices() {
		return services;
	}
	public void setServices(List<BrandListInService> services) {
		this.services = services;
	}
	

}
