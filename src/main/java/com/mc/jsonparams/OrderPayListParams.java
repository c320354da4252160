/*
 * Bundles the payment type, total amount, payer name, plate number and the list of orders being
 * paid. payAmount is set on its own and is not computed from the orders' getCurrentPrice values.
 * The list is stored by reference, so later changes to the caller's list show through.
 */
package com.mc.jsonparams;

import java.util.List;

public class OrderPayListParams {
	
	private int payType;
	private double payAmount;
	private String realName;
	private String plateNumber;
	private List<OrderPayParam> orderList;
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public double getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}
	public List<OrderPayParam> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<OrderPayParam> orderList) {
		this.orderList = orderList;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	
	

}
