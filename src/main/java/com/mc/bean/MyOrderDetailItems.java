/*
 * Extends MyOrderItems with the item id and the total price shown in order details.
 */
package com.mc.bean;

/**
 * 订单详情中的一个配件
 */
public class MyOrderDetailItems extends MyOrderItems {

	private int itemID;// 商品id
	private double itemTotalPrice;// 总价

	public int getItemID() {
		return itemID;
	}

	public double getItemTotalPrice() {
		return itemTotalPrice;
	}

}
