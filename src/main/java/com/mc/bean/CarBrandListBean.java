/*
 * Pairs a firstLetter string with a list of AutoBrandEntity brands.
 */
package com.mc.bean;

import java.util.List;

public class CarBrandListBean {

	private String firstLetter;// 首字母
	private List<AutoBrandEntity> list;// 品牌列表
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	/**
	 * Accessors say BrandList while the field is named list, so field-based and property-based
	 * mapping see different names.
	 */
	public List<AutoBrandEntity> getBrandList() {
		return list;
	}
	public void setBrandList(List<AutoBrandEntity> brandList) {
		this.list = brandList;
	}

}
