/*
 * Pairs a name string with a list of AutoSeriesEntity series; both are null until set, and
 * getSeriesList returns the stored list itself.
 */
package com.mc.bean;

import java.util.List;

public class CarSeriesBean {

	private String name;// 首字母
	private List<AutoSeriesEntity> seriesList;//车系列表
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<AutoSeriesEntity> getSeriesList() {
		return seriesList;
	}
	public void setSeriesList(List<AutoSeriesEntity> seriesList) {
		this.seriesList = seriesList;
	}

}
