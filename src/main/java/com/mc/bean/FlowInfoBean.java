/*
 * Pairs a flow name with a date, both kept as unparsed strings.
 */
package com.mc.bean;

public class FlowInfoBean {

	private String FlowName;
	private String Date;
	public String getFlowName() {
		return FlowName;
	}
	public void setFlowName(String flowName) {
		FlowName = flowName;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	
}
