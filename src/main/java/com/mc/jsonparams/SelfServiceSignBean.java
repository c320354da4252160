/*
 * Holds a self-service sign-up: the service and user ids, a recommend flag, a description and the
 * images. Fields start with capitals while the accessors use lower-case names, so a serializer
 * reading fields sees "UserID" and one reading getters sees "userID".
 */
package com.mc.jsonparams;

public class SelfServiceSignBean {
	
	private int SelfServiceID;
	
	private int UserID;
	
	private boolean IsRecommend;
	
	private String Description;
	
	/**
	 * All images are kept in this single String, not in a list.
	 */
	private String Imgs;

	public int getSelfServiceID() {
		return SelfServiceID;
	}

	public void setSelfServiceID(int selfServiceID) {
		SelfServiceID = selfServiceID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public boolean isIsRecommend() {
		return IsRecommend;
	}

	public void setIsRecommend(boolean isRecommend) {
		IsRecommend = isRecommend;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getImgs() {
		return Imgs;
	}

	public void setImgs(String imgs) {
		Imgs = imgs;
	}

}
