/*
 * Read-only pair of one service's name and its price, with getters only.
 */
package com.mc.bean;

/**
 * 门店的一个服务
 */
public class ShopServicesBean {

	private String serviceName;// 服务名
	private double price;// 价格

	public String getServiceName() {
		return serviceName;
	}

	public double getPrice() {
		return price;
	}

}
