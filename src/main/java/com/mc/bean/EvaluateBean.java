/*
 * Read-only record of one shared maintenance review: reviewer nickname and avatar, car model,
 * station, order amount, score, text, time, picture URLs and the EvaProject items done.
 */
package com.mc.bean;

import java.util.List;

/**
 * 保养晒单 (getshareinfolistv2.ashx)
 */
public class EvaluateBean {

	private String autoModelName;// 车型名
	private double orderAmount;// 订单金额
	private String nickName;// 昵称
	private String evaluateContent;// 评价内容
	private String stationName;// 服务站名
	/**
	 * Kept as the raw /Date(ms)/ text; the milliseconds must be parsed out before it can be shown
	 * as a date.
	 */
	private String evaluateTime;// 评价时间 /Date(ms)/
	private String img;// 头像
	private int autoEvaluate;// 评分
	private List<String> contentImgs;// 晒单图片
	private List<EvaProject> project;// 项目

	public String getAutoModelName() {
		return autoModelName;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public String getNickName() {
		return nickName;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public String getStationName() {
		return stationName;
	}

	public String getEvaluateTime() {
		return evaluateTime;
	}

	public String getImg() {
		return img;
	}

	public int getAutoEvaluate() {
		return autoEvaluate;
	}

	public List<String> getContentImgs() {
		return contentImgs;
	}

	public List<EvaProject> getProject() {
		return project;
	}

}
