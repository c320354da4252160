/*
 * One payment across several orders: the orders, the amounts, the pay types on offer, a points
 * count, and the customer's name and plate. The two text methods walk orderList and take each
 * order's piece from PayOrderListBean, so a null orderList gives empty text.
 */
package com.mc.bean;

import java.util.List;

public class PayOrderBean {
	private List<PayOrderListBean> orderList;
	private double acountPayAmount;
	private List<PayType> payTypeList;
	private int integralNum;
	private double payAmount;
	private String realName;
	private String plateNumber;
	public List<PayOrderListBean> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<PayOrderListBean> orderList) {
		this.orderList = orderList;
	}
	public List<PayType> getPayTypeList() {
		return payTypeList;
	}
	public void setPayTypeList(List<PayType> payTypeList) {
		this.payTypeList = payTypeList;
	}
	public double getAcountPayAmount() {
		return acountPayAmount;
	}
	public void setAcountPayAmount(double acountPayAmount) {
		this.acountPayAmount = acountPayAmount;
	}
	public int getIntegralNum() {
		return integralNum;
	}
	public void setIntegralNum(int integralNum) {
		this.integralNum = integralNum;
	}
	public double getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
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
	
	/**
	 * Joins each order's bracketed project names with no separator, so orders giving "[A][B]" and
	 * "[C]" produce "[A][B][C]".
	 */
	public String getProName()
	{
		StringBuilder sb=new StringBuilder();
		if(orderList!=null)
		{
			for(PayOrderListBean bean:orderList)
			{
				sb.append(bean.getProName());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Appends each order description and a comma, then cuts the last comma: "x" and "y" give
	 * "x,y". A null description is written as "null", and an empty list gives "".
	 */
	public String getOrderDesc()
	{
		StringBuilder sb=new StringBuilder();
		if(orderList!=null)
		{
			for(PayOrderListBean bean:orderList)
			{
				sb.append(bean.getOrderDesc()).append(",");
			}
		}
		return sb.length()>0?sb.toString().substring(0,sb.length()-1):"";
	}
}
