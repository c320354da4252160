/*
 * Carries one order's detail: identifiers, status, total, vehicle, service date and time slot,
 * station name and phone, address parts, notes and a list of MyOrderProjectsDetailBean projects.
 * Compared with MyOrdersListBean it adds sysDesc and stationTel, drops Items and maxShow, and uses
 * a different element type for its project list. Accessors only store and return values.
 */
package com.mc.bean;

import java.util.ArrayList;

public class MyOrdersDetailBean {

	private int orderID;// 订单id
	/**
	 * Status is a bare int; this class assigns no meaning to its values, and it reads 0 until set.
	 */
	private int orderStatus;// 订单状态ID
	private String orderCode;// 订单编号
	/**
	 * A double, so totals can carry binary rounding, for example 0.1 plus 0.2 is not exactly 0.3;
	 * no rounding happens here.
	 */
	private double payAmount;// 订单总价格
	private int autoModelid;// 车型Id
	private String autoModelName;// 车型名字
	private String serviceDate;// 服务日期
	/**
	 * Stored as an int rather than a boolean, and nothing here limits it to two values.
	 */
	private int isMorning;// 限定服务时间
	private int stationID;// 服务站点Id
	private String stationName;//服务站名字
	/**
	 * Stored as given and not derived from the size of the Projects list.
	 */
	private int itemcount;// 配件服务个数

	/**
	 * Null until setProjects is called; getProjects returns this same list, so changes through it
	 * change the bean.
	 */
	private ArrayList<MyOrderProjectsDetailBean> Projects;//项目列表
	
	/**
	 * Date and address fields are kept as strings exactly as set; nothing here parses or combines
	 * them.
	 */
	private String createDate;//下单时间
	private String province_CN;//省
	private String city_CN;//市
	private String district_CN;//区
	private String address;//详细地址
	private String userDesc;//客户备注
	private String sysDesc;//系统建议备注
	private String stationTel;//服务站电话
	
	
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
		return stationID;
	}
	public void setStationID(int stationID) {
		this.stationID = stationID;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public int getItemcount() {
		return itemcount;
	}
	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}
	public ArrayList<MyOrderProjectsDetailBean> getProjects() {
		return Projects;
	}
	public void setProjects(ArrayList<MyOrderProjectsDetailBean> projects) {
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
	public String getSysDesc() {
		return sysDesc;
	}
	public void setSysDesc(String sysDesc) {
		this.sysDesc = sysDesc;
	}
	public String getStationTel() {
		return stationTel;
	}
	public void setStationTel(String stationTel) {
		this.stationTel = stationTel;
	}
	
}
