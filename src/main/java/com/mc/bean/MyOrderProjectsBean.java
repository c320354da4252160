package com.mc.bean;

/**
 * 订单列表中的一个项目
 */
public class MyOrderProjectsBean {

	private String projectName;// 项目名
	/**
	 * These grade codes match EvaProject.grade.
	 */
	private int grade;// 1原厂 2升级 3经济

	public String getProjectName() {
		return projectName;
	}

	public int getGrade() {
		return grade;
	}

}
