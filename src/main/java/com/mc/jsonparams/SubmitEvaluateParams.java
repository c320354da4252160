/*
 * Carries a review of one order by one user: free text, four integer ratings and an image string.
 * No rating is range-checked here, so whatever scale the caller uses is passed on unchanged.
 * Neither id is validated, and all fields start at zero or null until set.
 */
package com.mc.jsonparams;

public class SubmitEvaluateParams {
	
	private  int orderID;
	
	private  int userID;
	
	private String evaluateContent;
	
    /**
     * This and the three ratings below are independent; no overall score is derived from them
     * here.
     */
    private int  autoEvaluate;
	
	private int   techEvaluate;
	
	private int   mannerEvaluate;
	
	private int environmentEvaluate;
	
	/**
	 * A single String holds the image value; nothing here splits or checks it.
	 */
	private String img;
	
	

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public int getAutoEvaluate() {
		return autoEvaluate;
	}

	public void setAutoEvaluate(int autoEvaluate) {
		this.autoEvaluate = autoEvaluate;
	}

	public int getTechEvaluate() {
		return techEvaluate;
	}

	public void setTechEvaluate(int techEvaluate) {
		this.techEvaluate = techEvaluate;
	}

	public int getMannerEvaluate() {
		return mannerEvaluate;
	}

	public void setMannerEvaluate(int mannerEvaluate) {
		this.mannerEvaluate = mannerEvaluate;
	}

	public int getEnvironmentEvaluate() {
		return environmentEvaluate;
	}

	public void setEnvironmentEvaluate(int environmentEvaluate) {
		this.environmentEvaluate = environmentEvaluate;
	}

}
