/*
 * One order inside a payment: amount, status, description, its projects and the red packages that
 * may apply to it, with redId naming the one this order holds. setCanUseRedCount must run before
 * getCount means anything, because count has no setter and is filled only there.
 */
package com.mc.bean;

import java.util.List;

public class PayOrderListBean {
	private int orderID;
	private double payAmount;
	private int payStatus;
	private String orderDesc;
	private List<PayProjectBean> projectList;
	private List<RedPackage> redList;
	private int count;
	private int redId;
	private double redAmount;
	
	public int getOrderID() {
		return orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public double getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}
	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public String getOrderDesc() {
		return orderDesc;
	}
	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}
	public List<PayProjectBean> getProjectList() {
		return projectList;
	}
	public void setProjectList(List<PayProjectBean> projectList) {
		this.projectList = projectList;
	}
	public List<RedPackage> getRedList() {
		return redList;
	}
	public void setRedList(List<RedPackage> redList) {
		this.redList = redList;
	}
	
	public int getRedId() {
		return redId;
	}
	public void setRedId(int redId) {
		this.redId = redId;
	}
	public double getRedAmount() {
		return redAmount;
	}
	public void setRedAmount(double redAmount) {
		this.redAmount = redAmount;
	}
	/**
	 * 设置可用红包数量
	 */
	public void setCanUseRedCount(List<Integer> useredList)
	{
		// Resets count to 0 first, so a null or empty redList leaves it 0. A package counts, and
		// gets select false, when its id is not in useredList or equals this order's redId; any
		// other package gets select true. With packages 1, 2, 3, useredList [2, 3] and redId 3,
		// count is 2 and only package 2 gets select true. useredList must be non-null whenever
		// redList has entries.
		count=0;
		if(redList!=null&&redList.size()>0)
		{
			for(RedPackage red:redList)
			{
				if(!useredList.contains(red.getRedID())||(useredList.contains(red.getRedID())&&redId==red.getRedID()))
				{
					red.setSelect(false);
					count++;
				}else
				{
					red.setSelect(true);
				}
			}
		}else
		{
			return;
		}
	}
	public int getCount() {
		return count;
	}
	
	/**
	 * Wraps each project name in brackets with no separator, so "A" and "B" give "[A][B]"; a null
	 * projectList gives "".
	 */
	public String getProName()
	{
		StringBuilder sb=new StringBuilder();
		if(projectList!=null)
		{
			for(PayProjectBean bean:projectList)
			{
				sb.append("[").append(bean.getProjectName()).append("]");
			}
		}
		return sb.toString();
	}
	
}
