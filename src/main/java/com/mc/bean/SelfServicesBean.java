/*
 * Holds one self-service record: ID, name, sale price, unit, count, description and image, with a
 * getter and setter for each and no other logic.
 */
package com.mc.bean;

/**
 * 附加服务列表bean
 */
public class SelfServicesBean {
	
	/**
	 * Most fields start with a capital, unlike img. Their setters assign them without this., which
	 * works because each parameter name starts lowercase and so does not hide the field.
	 */
	private int SelfServiceID;
	private String SelfServiceName;
	private double SalePrice;
	private String Unit;
	private int ServiceCount;
	private String Description;
	private String img;

	
	public int getSelfServiceID() {
		return SelfServiceID;
	}

	public void setSelfServiceID(int selfServiceID) {
		SelfServiceID = selfServiceID;
	}

	public String getSelfServiceName() {
		return SelfServiceName;
	}

	public void setSelfServiceName(String selfServiceName) {
		SelfServiceName = selfServiceName;
	}

	public double getSalePrice() {
		return SalePrice;
	}

	public void setSalePrice(double salePrice) {
		SalePrice = salePrice;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public int getServiceCount() {
		return ServiceCount;
	}

	public void setServiceCount(int serviceCount) {
		ServiceCount = serviceCount;
	}
	
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
