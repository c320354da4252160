/*
 * Mutable pair of a project id and a labour price. Being Serializable lets it travel in an Intent
 * or Bundle as a serializable extra.
 */
package com.mc.jsonparams;

import java.io.Serializable;

/**
 * 门店的项目价格
 */
@SuppressWarnings("serial")
public class StationProjectSelect implements Serializable {

	private int projectID;// 项目id
	private double price;// 工时费

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
