/*
 * Display data for one project in a payment order: names, descriptions, a parts string, grade,
 * station, service date and morning flag, and two amounts. Unlike OrderProjectBean, nothing here
 * is computed. parts is one ready-made string, and itemAmount and servicePrice are stored as
 * given, with no total drawn from them.
 */
package com.mc.bean;

public class PayProjectBean {
	private String projectName;
	private String projectDesc;
	private String userAutoDesc;
	private String parts;
	private int grade;
	private String stationAddress;
	private String serviceDate;
	/**
	 * Read through isMorning() and written through setMorning(), following the usual boolean bean
	 * naming that drops the "is" from the setter.
	 */
	private boolean isMorning;
	private double itemAmount;
	private double servicePrice;
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectDesc() {
		return projectDesc;
	}
	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}
	public String getUserAutoDesc() {
		return userAutoDesc;
	}
	public void setUserAutoDesc(String userAutoDesc) {
		this.userAutoDesc = userAutoDesc;
	}
	public String getParts() {
		return parts;
	}
	public void setParts(String parts) {
		this.parts = parts;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getStationAddress() {
		return stationAddress;
	}
	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}
	public String getServiceDate() {
		return serviceDate;
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
	public boolean isMorning() {
		return isMorning;
	}
	public void setMorning(boolean isMorning) {
		this.isMorning = isMorning;
	}
	public double getItemAmount() {
		return itemAmount;
	}
	public void setItemAmount(double itemAmount) {
		this.itemAmount = itemAmount;
	}
	public double getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}
	
	
}
