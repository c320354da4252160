/*
 * Extends MyOrderProjectsBean with the project id, labour price and the detailed part lines shown
 * in order details.
 */
package com.mc.bean;

import java.util.List;

/**
 * 订单详情中的一个项目
 */
public class MyOrderProjectsDetailBean extends MyOrderProjectsBean {

	private int projectID;// 项目id
	private double price;// 人工费
	private List<MyOrderDetailItems> items;// 配件

	public int getProjectID() {
		return projectID;
	}

	public double getPrice() {
		return price;
	}

	public List<MyOrderDetailItems> getItems() {
		return items;
	}

}
