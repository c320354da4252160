/*
 * Carries one advertisement record as plain fields: an int ID, several URL strings, an HTML
 * string, a name and four corner positions. Each setter stores its argument unchanged and each
 * getter returns the stored value, so nothing is validated, trimmed or parsed here; a field never
 * set stays null, or 0 for aID.
 */
package com.mc.bean;

public class AdBean {
	private int aID;
	private String url;
	private String Html;//HTML
	/**
	 * The four corner values are kept as strings, so any numeric form of a coordinate has to be
	 * parsed by whoever reads them.
	 */
	private String leftUpper;//左上坐标
	private String rightUpper;//右上坐标
	private String leftLower;//左下坐标
	private String rightLower;//右下坐标
	private String imgUrl;
	private String HttpUrl;
	private String adname;
	public int getaID() {
		return aID;
	}
	public void setaID(int aID) {
		this.aID = aID;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getHtml() {
		return Html;
	}
	public void setHtml(String html) {
		Html = html;
	}
	public String getLeftUpper() {
		return leftUpper;
	}
	public void setLeftUpper(String leftUpper) {
		this.leftUpper = leftUpper;
	}
	public String getRightUpper() {
		return rightUpper;
	}
	public void setRightUpper(String rightUpper) {
		this.rightUpper = rightUpper;
	}
	public String getLeftLower() {
		return leftLower;
	}
	public void setLeftLower(String leftLower) {
		this.leftLower = leftLower;
	}
	public String getRightLower() {
		return rightLower;
	}
	public void setRightLower(String rightLower) {
		this.rightLower = rightLower;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getHttpUrl() {
		return HttpUrl;
	}
	public void setHttpUrl(String httpUrl) {
		HttpUrl = httpUrl;
	}
	public String getAdname() {
		return adname;
	}
	public void setAdname(String adname) {
		this.adname = adname;
	}
	
}
