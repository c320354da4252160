/*
 * One selectable value of a parameter: its id and text, plus two separate flags, isNow and select.
 * Nothing in this class links or resets the flags, so callers keep them consistent.
 */
package com.mc.bean;

public class ParamValue {
	private int autoParamValueID;
	private String autoParamValue;
	private boolean isNow;
	private boolean select;
	public int getAutoParamValueID() {
		return autoParamValueID;
	}
	public void setAutoParamValueID(int autoParamValueID) {
		this.autoParamValueID = autoParamValueID;
	}
	public String getAutoParamValue() {
		return autoParamValue;
	}
	public void setAutoParamValue(String autoParamValue) {
		this.autoParamValue = autoParamValue;
	}
	public boolean isNow() {
		return isNow;
	}
	public void setNow(boolean isNow) {
		this.isNow = isNow;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
}
