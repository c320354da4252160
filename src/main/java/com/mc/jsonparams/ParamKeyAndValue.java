/*
 * Ties one parameter id and its chosen value to a user vehicle record. The value appears twice, as
 * paramValueID and as the text paramValue, and both are set separately with nothing keeping them
 * consistent.
 */
package com.mc.jsonparams;

public class ParamKeyAndValue {
	
	
	private int paramID;
	
	private int paramValueID;
	
	private String paramValue;
	
	private int userAutoModelID;
	
	public int getParamID() {
		return paramID;
	}
	public void setParamID(int paramID) {
		this.paramID = paramID;
	}
	public int getParamValueID() {
		return paramValueID;
	}
	public void setParamValueID(int paramValueID) {
		this.paramValueID = paramValueID;
	}
	public String getParamValue() {
		return paramValue;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	public int getUserAutoModelID() {
		return userAutoModelID;
	}
	public void setUserAutoModelID(int userAutoModelID) {
		this.userAutoModelID = userAutoModelID;
	}
	
	

}
