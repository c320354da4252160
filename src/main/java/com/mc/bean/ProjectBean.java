/*
 * Adds an isKT flag to the process record, plus a select flag that callers can set and read back.
 */
package com.mc.bean;

/**
 * 保养项目 (getproject.ashx, getprojectlist.ashx)
 */
public class ProjectBean extends ProcessBean {

	private int isKT;// 0暂未开通
	private boolean select;// 是否选中(本地)

	public int getIsKT() {
		return isKT;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
