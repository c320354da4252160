/*
 * Holds one area's ID, name, first letter, a recommended flag and a partsID, each reached through
 * plain accessors.
 */
package com.mc.bean;

public class CityBean {
	
	/**
	 * Reads 0 until setPartsID is called; nothing in this class ties it to areaID.
	 */
	private int partsID;
	private int areaID ;             // 地区ID 
	private String area_Cn;            //  地区名称
	private String firstLetter;//首字母
	/**
	 * Accessors are isRecommend and setRecommend, and the flag reads false until set.
	 */
	private boolean isRecommend;//是否推荐
	public int getAreaID() {
		return areaID;
	}
	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}
	public String getArea_Cn() {
		return area_Cn;
	}
	public void setArea_Cn(String area_Cn) {
		this.area_Cn = area_Cn;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public int getPartsID() {
		return partsID;
	}
	public void setPartsID(int partsID) {
		this.partsID = partsID;
	}
	public boolean isRecommend() {
		return isRecommend;
	}
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	

}
