/*
 * Names one parameter by id and holds its list of ParamValue choices. It only has accessors, and
 * paramList is null until set.
 */
package com.mc.bean;

import java.util.List;

public class ParamKey {
	private int paramID;
	private String autoParamName;
	private List<ParamValue> paramList;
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
	public List<ParamValue> getParamList() {
		return paramList;
	}
	public void setParamList(List<ParamValue> paramList) {
		this.paramList = paramList;
	}
	
	
}
