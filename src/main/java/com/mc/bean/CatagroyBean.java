/*
 * Read-only holder for a self-service category, with its id, name and list of child categories.
 */
package com.mc.bean;

import java.util.List;

/**
 * 自营服务分类及其子分类 (getselfserviceall.ashx)
 */
public class CatagroyBean {

	private int categoryID;// 分类id
	private String categoryName;// 分类名
	private List<CatagroyChildBean> list;// 子分类

	public int getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public List<CatagroyChildBean> getList() {
		return list;
	}

}
