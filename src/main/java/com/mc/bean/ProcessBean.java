/*
 * Read-only record of one construction-process project (id, name, image, state), with getters and
 * no setters.
 */
package com.mc.bean;

/**
 * 施工流程 (getProcess.ashx)
 */
public class ProcessBean {

	private int projectID;// 项目id
	private String projectName;// 项目名
	private String img;// 图片
	private int state;// 1开通

	public int getProjectID() {
		return projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getImg() {
		return img;
	}

	public int getState() {
		return state;
	}

}
