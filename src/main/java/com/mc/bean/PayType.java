/*
 * One payment method a user can pick, an id and its description text, as listed in PayOrderBean's
 * payTypeList.
 */
package com.mc.bean;

public class PayType {
	private int payTypeID;
	private String payTypeDesc;
	public int getPayTypeID() {
		return payTypeID;
	}
	public void setPayTypeID(int payTypeID) {
		this.payTypeID = payTypeID;
	}
	public String getPayTypeDesc() {
		return payTypeDesc;
	}
	public void setPayTypeDesc(String payTypeDesc) {
		this.payTypeDesc = payTypeDesc;
	}
	
}
