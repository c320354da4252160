/*
 * Write-only line of an order: item, parent item, OE id, grade and quantity, each set through its
 * own setter.
 */
package com.mc.jsonparams;

/**
 * 下单的一个商品
 */
public class OrderItems {

	private int itemID;// 商品id
	private int byItemID;// 所属主商品id,0为主商品
	private int OEID;// OE id
	private int grade;// 等级
	/**
	 * Nothing here checks the value; zero or negative quantities are stored as given.
	 */
	private int quantity;// 数量

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public void setByItemID(int byItemID) {
		this.byItemID = byItemID;
	}

	public void setOEID(int OEID) {
		this.OEID = OEID;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
