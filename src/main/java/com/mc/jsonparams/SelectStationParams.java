/*
 * Query for choosing a station: area, sort order, page, projects, car model, location and IP.
 * pageIndex alone can be read back, so a caller can set pageIndex + 1 to fetch the next page.
 */
package com.mc.jsonparams;

import java.util.List;

/**
 * 选择服务网点 (selectstation.ashx data)
 */
public class SelectStationParams {

	private int areaID;// 城市id
	private int orderBy;// 排序
	private int pageIndex;// 页码
	private String projectIDs;// 项目id,逗号分隔
	private int userautoID;// 用户车型id
	/**
	 * Projects are carried both as the comma list projectIDs and as this list; nothing here keeps
	 * the two in step.
	 */
	private List<Project> projectList;// 项目
	private double lat;// 纬度
	private double lng;// 经度
	private String IP;// IP

	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setProjectIDs(String projectIDs) {
		this.projectIDs = projectIDs;
	}

	public void setUserautoID(int userautoID) {
		this.userautoID = userautoID;
	}

	public void setProjectList(List<Project> projectList) {
		this.projectList = projectList;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

}
