/*
 * Write-only choice for one service: its id, the parts not replaced, and the goods ids, all set
 * through setters.
 */
package com.mc.jsonparams;

/**
 * 一个服务的选择 (Project.serviceList)
 */
public class InputService {

	private int serviceID;// 服务id
	private String cancelParts;// 不更换的配件id,逗号分隔
	private String itemIds;// 商品id

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public void setCancelParts(String cancelParts) {
		this.cancelParts = cancelParts;
	}

	public void setItemIds(String itemIds) {
		this.itemIds = itemIds;
	}

}
