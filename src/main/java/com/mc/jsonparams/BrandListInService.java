/*
 * Write-only holder of one service's choice for an order: the service id, the parts not replaced,
 * and the goods list. All of it is set through setters, with no getters.
 */
package com.mc.jsonparams;

import java.util.List;

/**
 * 一个服务选中的配件 (createorder.ashx services)
 */
public class BrandListInService {

	private int serviceID;// 服务id
	private String cancelParts;// 不更换的配件id,逗号分隔
	private List<OrderItems> items;// 商品

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public void setCancelParts(String cancelParts) {
		this.cancelParts = cancelParts;
	}

	public void setItems(List<OrderItems> items) {
		this.items = items;
	}

}
