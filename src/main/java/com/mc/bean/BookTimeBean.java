/*
 * Carries one booked project between the two order screens: its labour price, package grade, car
 * model, part names and parts amount, the Project query parameters and the BrandListInService
 * order lines. Every field but isOEM has both getter and setter; isOEM has only a getter, so it
 * stays false unless a JSON round trip fills it.
 */
package com.mc.bean;

import com.mc.jsonparams.BrandListInService;
import com.mc.jsonparams.Project;

import java.util.List;

/**
 * 预约的一个项目(服务价格+套装价格)；FirstOrderServicesActivity与SecondOrderServicesActivity之间以json传递
 */
public class BookTimeBean {

	private int projectID;// 项目id
	private String projectName;// 项目名
	private double servicePrice;// 工时费
	private int grade;// 套餐等级
	private String autoModelName;// 车型名
	private String parts;// 配件名,逗号分隔
	private double suitAmount;// 配件价格
	/**
	 * Stored by reference, so later changes to the Project object show through this bean.
	 */
	private Project project;// 门店查询参数
	/**
	 * The list is stored by reference through setOrderServices, not copied.
	 */
	private List<BrandListInService> orderServices;// 下单的服务及配件
	private boolean isOEM;// 是否包括多参数

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public double getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getAutoModelName() {
		return autoModelName;
	}

	public void setAutoModelName(String autoModelName) {
		this.autoModelName = autoModelName;
	}

	public String getParts() {
		return parts;
	}

	public void setParts(String parts) {
		this.parts = parts;
	}

	public double getSuitAmount() {
		return suitAmount;
	}

	public void setSuitAmount(double suitAmount) {
		this.suitAmount = suitAmount;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public List<BrandListInService> getOrderServices() {
		return orderServices;
	}

	public void setOrderServices(List<BrandListInService> orderServices) {
		this.orderServices = orderServices;
	}

	public boolean isOEM() {
		return isOEM;
	}

}
