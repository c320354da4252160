/*
 * Write-only feedback payload of content, title, type and user id; every field has a setter and
 * none has a getter.
 */
package com.mc.jsonparams;

/**
 * 意见反馈 (setuseropinion.ashx data)
 */
public class FeedBackBean {

	private String description;// 内容
	private String title;// 标题
	private String type;// 类型
	private int userID;// 用户id

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

}
