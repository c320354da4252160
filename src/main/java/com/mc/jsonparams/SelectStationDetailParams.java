/*
 * Selects a station's detail for one vehicle, holding the station id, the user-vehicle id, the
 * vehicle-model id and a list of Project entries with their services. The list is stored by
 * reference, not copied.
 */
package com.mc.jsonparams;

import java.util.List;

public class SelectStationDetailParams {
	
	/**服务站ID*/
	private int stationID;
	/**用户车型ID*/
	private int userautoID;
	/**车型ID*/
	private int autoModelID;
	
	private List<Project> projectList;

	public int getAutoModelID() {
		return autoModelID;
	}

	public void setAutoModelID(int autoModelID) {
		this.autoModelID = autoModelID;
	}

	public int getStationID() {
		return stationID;
	}

	public void setStationID(int stationID) {
		this.stationID = stationID;
	}

	public int getUserautoID() {
		return userautoID;
	}

	public void setUserautoID(int userautoID) {
		this.userautoID = userautoID;
	}

	public List<Project> getProjectList() {
		return projectList;
	}

	public void setProjectList(List<Project> projectList) {
		this.projectList = projectList;
	}
}
