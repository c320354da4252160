/*
 * Pairs a firstLetter string with a list of CityBean entries; the field is named list but its
 * accessors say CityList.
 */
package com.mc.bean;

import java.util.List;

public class CityClassBean {
	
	private String firstLetter;//首字母
	private List<CityBean> list;
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public List<CityBean> getCityList() {
		return list;
	}
	public void setCityList(List<CityBean> cityList) {
		this.list = cityList;
	}
	

}
