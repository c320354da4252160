/*
 * Read-only station record: name, images, rating, review count and address parts. The select flag
 * is the only field that can be written.
 */
package com.mc.bean;

/**
 * 服务网点 (getstationlist.ashx, getuserattentionstation.ashx)
 */
public class StationInfoEntity {

	private int stationID;// 网点id
	private String stationName;// 网点名
	private String images;// 图片
	private int evaluate;// 评分
	private int evaluateCount;// 评价数
	private String provinceName;// 省
	private String cityName;// 市
	private String districtName;// 区
	private String address;// 详细地址
	/**
	 * The only field with a setter, so list code can mark stations while every other field stays
	 * as this class received it.
	 */
	private boolean select;// 是否选中(本地)

	public int getStationID() {
		return stationID;
	}

	public String getStationName() {
		return stationName;
	}

	public String getImages() {
		return images;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public int getEvaluateCount() {
		return evaluateCount;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	/**
	 * Returns only the detailed address; province, city and district each have their own getter.
	 */
	public String getAddress() {
		return address;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
