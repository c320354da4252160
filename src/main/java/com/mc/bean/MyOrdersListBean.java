/*
 * Carries one order's summary for listing: identifiers, status, total, vehicle, service date and
 * time slot, station, address parts, a user note, a list of MyOrderItems and a list of
 * MyOrderProjectsBean projects. maxShow defaults to 2 and, like every other field, is only stored
 * and returned; nothing here trims Items or Projects to it.
 */
package com.mc.bean;

import java.util.ArrayList;

public class MyOrdersListBean {
	private int orderID;// 订单id
	private int orderStatus;// 订单状态ID
	private String orderCode;// 订单编号
	private double payAmount;// 订单总价格
	private int autoModelid;// 车型Id
	private String autoModelName;// 车型名字
	private String serviceDate;// 服务日期
	/**
	 * Kept as an int, not a boolean; nothing here limits its values.
	 */
	private int isMorning;// 限定服务时间
	/**
	 * StationID and StationName start with capitals while their accessors do not, so field-based
	 * and property-based mapping see different names.
	 */
	private int StationID;// 服务站点Id
	private String StationName;//服务站名字
	/**
	 * Stored as given; it is not computed from the sizes of Items or Projects, so the two can
	 * disagree.
	 */
	private int itemcount;// 配件服务个数
	/**
	 * Starts at 2 for each new instance rather than 0; setMaxShow replaces it with no bounds
	 * check, so 0 or negative values are kept as given.
	 */
	private int maxShow = 2;//最大显示个数
	/**
	 * Items and Projects are null until set, and their getters return the stored lists themselves,
	 * not copies.
	 */
	private ArrayList<MyOrderItems> Items;//配件列表
	private ArrayList<MyOrderProjectsBean> Projects;

	private String createDate;//下单时间
	private String province_CN;//省
	private String city_CN;//市
	private String district_CN;//区
	private String address;//详细地址
	private String userDesc;//客户备注
	public int getOrderID() {
		return orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public double getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}
	public int getAutoModelid() {
		return autoModelid;
	}
	public void setAutoModelid(int autoModelid) {
		this.autoModelid = autoModelid;
	}
	public String getAutoModelName() {
		return autoModelName;
	}
	public void setAutoModelName(String autoModelName) {
		this.autoModelName = autoModelName;
	}
	public String getServiceDate() {
		return serviceDate;
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
	public int getIsMorning() {
		return isMorning;
	}
	public void setIsMorning(int isMorning) {
		this.isMorning = isMorning;
	}
	public int getStationID() {
		return StationID;
	}
	public void setStationID(int stationID) {
		StationID = stationID;
	}
	public String getStationName() {
		return StationName;
	}
	public void setStationName(String stationName) {
		StationName = stationName;
	}
	public int getItemcount() {
		return itemcount;
	}
	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}
	public ArrayList<MyOrderProjectsBean> getProjects() {
		return Projects;
	}
	public void setProjects(ArrayList<MyOrderProjectsBean> projects) {
		Projects = projects;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getProvince_CN() {
		return province_CN;
	}
	public void setProvince_CN(String province_CN) {
		this.province_CN = province_CN;
	}
	public String getCity_CN() {
		return city_CN;
	}
	public void setCity_CN(String city_CN) {
		this.city_CN = city_CN;
	}
	public String getDistrict_CN() {
		return district_CN;
	}
	public void setDistrict_CN(String district_CN) {
		this.district_CN = district_CN;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUserDesc() {
		return userDesc;
	}
	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
	public int getMaxShow() {
		return maxShow;
	}
	public void setMaxShow(int maxShow) {
		this.maxShow = maxShow;
	}
	public ArrayList<MyOrderItems> getItems() {
		return Items;
	}
	public void setItems(ArrayList<MyOrderItems> items) {
		Items = items;
	}
	
}
