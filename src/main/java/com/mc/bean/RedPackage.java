/*
 * Plain data holder for one red package: its ID, amount, description text and a select flag, each
 * with a getter and setter and no logic between them.
 */
package com.mc.bean;

public class RedPackage {

	private int redID;
	private double amount;
	private String redDesc;
	private boolean select;

	public int getRedID() {
		return redID;
	}

	public void setRedID(int redID) {
		this.redID = redID;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getRedDesc() {
		return redDesc;
	}

	public void setRedDesc(String redDesc) {
		this.redDesc = redDesc;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
