/*
 * Holds one order's id, description, original price and the deductions applied to it: score
 * points, a cash amount and a red id. getCurrentPrice derives the remaining price from these
 * fields.
 */
package com.mc.jsonparams;

public class OrderPayParam {
	
	private int   orderID;
	private String orderDesc;
	private int score;
	private double amount;
	private int redID;
	private double orderPrice;
	public int getOrderID() {
		return orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public int getRedID() {
		return redID;
	}
	public void setRedID(int redID) {
		this.redID = redID;
	}
	public String getOrderDesc() {
		return orderDesc;
	}
	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public double getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}
	
	public double getCurrentPrice(){
		// Every 100 score points take 1.0 off; 100.0 forces floating division, so 150 points give
		// 1.5, not 1. Example: price 120, score 500, amount 10 gives 120 - 5 - 10 = 105.
		double price=orderPrice-score/100.0-amount;
		return price;
	}

}
