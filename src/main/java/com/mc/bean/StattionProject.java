/*
 * Read-only record that pairs a project id with a station's labour price and the services offered
 * for it.
 */
package com.mc.bean;

import java.util.List;

/**
 * 门店可做的项目 (selectstation.ashx projectList)
 */
public class StattionProject {

	private int projectID;// 项目id
	private double price;// 工时费
	private List<ShopServicesBean> services;// 服务

	public int getProjectID() {
		return projectID;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null if nothing ever set it.
	 */
	public List<ShopServicesBean> getServices() {
		return services;
	}

}
