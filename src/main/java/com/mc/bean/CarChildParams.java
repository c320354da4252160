/*
 * Holds one parameter value string and an isNow flag, which stays false until setNow is called.
 */
package com.mc.bean;

/**
 * 车型
 *
 */
public class CarChildParams {
	private String autoParamValue;// 车型参数
	private boolean isNow;// 当前状态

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

}
