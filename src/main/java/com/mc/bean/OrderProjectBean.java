/*
 * Describes one ordered project and its list of OrderServicesBean, and works out totals and flags
 * from that list. getProjectPrices adds up each service's computed price plus this project's own
 * servicePrice. getPartsName joins the part-name strings of the services. SetIsOEM scans the
 * services' Parts to set isOEM. The stored totalPrice is separate from these computed values, and
 * nothing here syncs the two.
 */
package com.mc.bean;

import java.util.List;

public class OrderProjectBean {
	private int projectID;
	private String projectName;
	private String autoModelName;
	private int grade;
	private String projectDesc;
	private List<OrderServicesBean> services;
	private int selctLeft;
	private double totalPrice;
	/**
	 * Written both by setOEM and by SetIsOEM, so a later SetIsOEM call can overwrite a value set
	 * by hand.
	 */
	private boolean isOEM;
	private double servicePrice;
	
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getAutoModelName() {
		return autoModelName;
	}
	public void setAutoModelName(String autoModelName) {
		this.autoModelName = autoModelName;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getProjectDesc() {
		return projectDesc;
	}
	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}
	public List<OrderServicesBean> getServices() {
		return services;
	}
	public void setServices(List<OrderServicesBean> services) {
		this.services = services;
	}
	public int getSelctLeft() {
		return selctLeft;
	}
	public void setSelctLeft(int selctLeft) {
		this.selctLeft = selctLeft;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	public boolean isOEM() {
		return isOEM;
	}
	public void setOEM(boolean isOEM) {
		this.isOEM = isOEM;
	}
	public double getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}
	/**
	 * Services priced 100 and 50 with servicePrice 20 give 170; when services is null, only
	 * servicePrice is returned.
	 */
	public double getProjectPrices()
	{
		double pPrices=0d;
		if(services!=null)
		{
			for(OrderServicesBean osb:services)
			{
				pPrices+=osb.getServicePrice();
			}
		}
		pPrices+=servicePrice;
		return pPrices;
	}
	/**
	 * Each service string already ends in "+", so services "A+" and "B+" join to "A+B+"; null
	 * services give "".
	 */
	public String getPartsName()
	{
		String pnames="";
		if(services!=null)
		{
			for(OrderServicesBean bean:services)
			{
				pnames=pnames+bean.getPartsName();
			}
		}
		return pnames;
	}
	
	/**
	 * Sets isOEM true at the first part whose isParts is 1; otherwise false once all services are
	 * scanned. Services with null parts are skipped, and a null services list leaves isOEM
	 * unchanged.
	 */
	public void SetIsOEM()
	{
		if(services!=null)
		{
			for(OrderServicesBean service:services)
			{
				if(service.getParts()!=null)
				{
					for(Parts p:service.getParts())
					{
						if(p.getIsParts()==1)
						{
							isOEM=true;
							return;
						}
					}
				}
			}
			isOEM=false;
		}
	}
}
