/*
 * Read-only holder for one child category's id and name.
 */
package com.mc.bean;

/**
 * 自营服务子分类 (getselfserviceall.ashx)
 */
public class CatagroyChildBean {

	private int categoryID;// 分类id
	private String categoryName;// 分类名

	public int getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

}
