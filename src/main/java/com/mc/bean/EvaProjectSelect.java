/*
 * Read-only id and name of a project; AllProjectAdapter shows the name in the filter list.
 */
package com.mc.bean;

/**
 * 晒单筛选用的项目 (getprojectall.ashx)
 */
public class EvaProjectSelect {

	private int projectID;// 项目id
	private String projectName;// 项目名

	public int getProjectID() {
		return projectID;
	}

	public String getProjectName() {
		return projectName;
	}

}
