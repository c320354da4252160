/*
 * Describes one car parameter by ID and name, with its candidate values as a CarChildParams list
 * and a canEdit flag.
 */
package com.mc.bean;

import java.util.List;

/**
 * 车型
 *
 */
public class CarParams {
	private int paramID;//参数ID
	private String autoParamName;// 车型参数名字
	/**
	 * Left null until setParamList is called; the getter returns this same list, so edits through
	 * it change the bean.
	 */
	private List<CarChildParams> paramList;
	private boolean canEdit;//是否可以被修改
	public int getParamID() {
		return paramID;
	}
	public void setParamID(int paramID) {
		this.paramID = paramID;
	}
	public String getAutoParamName() {
		return autoParamName;
	}
	public void setAutoParamName(String autoParamName) {
		this.autoParamName = autoParamName;
	}
	public List<CarChildParams> getParamList() {
		return paramList;
	}
	public void setParamList(List<CarChildParams> paramList) {
		this.paramList = paramList;
	}
	public boolean isCanEdit() {
		return canEdit;
	}
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}
	

}
