/*
 * Holds one car brand's ID, display name, image string and model count, with plain getters and
 * setters that store and return values unchanged.
 */
package com.mc.bean;

public class AutoBrandEntity {

	private int autoBrandID;// 品牌ID
	private String autoBrandName;// 品牌名称
	private String brandImage;// 品牌图片
	/**
	 * Unset, this int stays 0, which looks the same as a brand with no models.
	 */
	private int Count;//车型数量
	public int getAutoBrandID() {
		return autoBrandID;
	}
	public void setAutoBrandID(int autoBrandID) {
		this.autoBrandID = autoBrandID;
	}
	public String getAutoBrandName() {
		return autoBrandName;
	}
	public void setAutoBrandName(String autoBrandName) {
		this.autoBrandName = autoBrandName;
	}
	public String getBrandImage() {
		return brandImage;
	}
	public void setBrandImage(String brandImage) {
		this.brandImage = brandImage;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}

}
