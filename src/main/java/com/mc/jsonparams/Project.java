/*
 * Pairs a project id with its InputService list, which is stored by reference and not copied.
 */
package com.mc.jsonparams;

import java.util.List;

public class Project {
	
	private int projectID;
	
	private List<InputService>  serviceList;

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public List<InputService> getServiceList() {
		return serviceList;
	}

	public void setServiceList(List<InputService> serviceList) {
		this.serviceList = serviceList;
	}
	
	

}
