/*
 * Read-only holder for one category's id and display name, with getters only; AllServicesAdapter
 * shows the name.
 */
package com.mc.bean;

/**
 * 网点自营服务分类 (getselfservicecount.ashx body.list)
 */
public class AllServicesBean {

	private int categoryID;// 分类id
	private String categoryName;// 分类名

	public int getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

}
