/*
 * Read-only line for one part in an order list: name, category, quantity, image and parts id.
 * MyOrderDetailItems extends it with id and total price.
 */
package com.mc.bean;

/**
 * 订单列表中的一个配件
 */
public class MyOrderItems {

	private String itemName;// 配件名
	private String categoryName;// 分类名
	private int itemCount;// 数量
	private String itemImages;// 图片
	private int partsID;// 配件id, 0为适用

	public String getItemName() {
		return itemName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getItemCount() {
		return itemCount;
	}

	public String getItemImages() {
		return itemImages;
	}

	public int getPartsID() {
		return partsID;
	}

}
