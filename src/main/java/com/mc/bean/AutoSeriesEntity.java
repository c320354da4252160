/*
 * Holds one car series' ID, name and a domestic flag, each set and read through plain accessors.
 */
package com.mc.bean;

public class AutoSeriesEntity {

	private int AutoSeriesID;// 车系ID
	private String AutoSeriesName;// 车系名字
	/**
	 * Defaults to false until setDomestic is called, so an unset series reads as not domestic.
	 */
	private boolean isDomestic;// 是否国产车
	public int getAutoSeriesID() {
		return AutoSeriesID;
	}
	public void setAutoSeriesID(int autoSeriesID) {
		AutoSeriesID = autoSeriesID;
	}
	public String getAutoSeriesName() {
		return AutoSeriesName;
	}
	public void setAutoSeriesName(String autoSeriesName) {
		AutoSeriesName = autoSeriesName;
	}
	public boolean isDomestic() {
		return isDomestic;
	}
	public void setDomestic(boolean isDomestic) {
		this.isDomestic = isDomestic;
	}


}
