package com.mc.bean;

/**
 * 晒单中的一个项目
 */
public class EvaProject {

	private String projectName;// 项目名
	/**
	 * These grade codes match MyOrderProjectsBean.grade.
	 */
	private int grade;// 1原厂 2升级 3经济

	public String getProjectName() {
		return projectName;
	}

	public int getGrade() {
		return grade;
	}

}
