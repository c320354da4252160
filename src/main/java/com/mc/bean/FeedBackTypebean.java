/*
 * Pairs a feedback type's display name with the val string sent when submitting.
 */
package com.mc.bean;

/**
 * 意见反馈类型 (getuseropiniontype.ashx)
 */
public class FeedBackTypebean {

	private String name;// 显示名
	private String val;// 提交的type

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}

}
