/*
 * Holds one part product's catalogue and pricing fields. salesPrice is the key that BrandBean's
 * comparator sorts by, and AddItem nests further CarParts, so a part can carry a tree of related
 * parts. The class is Serializable, and nested parts are written with it when the list's
 * implementation is serializable too.
 */
package com.mc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 配件
 * 
 * 
 */
public class CarParts implements Serializable {
	private int matchID;// 匹配关系ID
	/**
	 * Reads 0 until setQuantity is called; nothing here bounds it.
	 */
	private int quantity;
	private int itemID;// 产品ID
	private String itemImages;// 产品图片
	private String itemShowName;// 产品名称
	/**
	 * A double, so sums of prices can carry binary rounding error, for example 0.1 plus 0.2 is not
	 * exactly 0.3.
	 */
	private double salesPrice;// 售价
	private String brandName;//品牌名称
	private String itemDesc;//描述
	private int dosage;//型号
	private String units;//用量单位
	private int grade;//适应温度
	private int orderby;//排序字段
	private int brandID;//品牌ID
	/**
	 * Null until setAddItem is called; the getter hands back the same list, not a copy.
	 */
	private List<CarParts> AddItem;//关联产品列表
	private int OEID;
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public String getItemImages() {
		return itemImages;
	}
	public void setItemImages(String itemImages) {
		this.itemImages = itemImages;
	}
	public String getItemShowName() {
		return itemShowName;
	}
	public void setItemShowName(String itemShowName) {
		this.itemShowName = itemShowName;
	}
	public double getSalesPrice() {
		return salesPrice;
	}
	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}
	
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	
	public String getItemDesc() {
		return itemDesc;
	}
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	public int getDosage() {
		return dosage;
	}
	public void setDosage(int dosage) {
		this.dosage = dosage;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	/**
	 * Accessor names use OrderBy while the field is orderby, so field-based and property-based
	 * mapping see different names.
	 */
	public int getOrderBy() {
		return orderby;
	}
	public void setOrderBy(int orderBy) {
		this.orderby = orderBy;
	}
	public int getBrandID() {
		return brandID;
	}
	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}
	public List<CarParts> getAddItem() {
		return AddItem;
	}
	public void setAddItem(List<CarParts> addItem) {
		AddItem = addItem;
	}
	public int getOEID() {
		return OEID;
	}
	public void setOEID(int oEID) {
		OEID = oEID;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getMatchID() {
		return matchID;
	}
	public void setMatchID(int matchID) {
		this.matchID = matchID;
	}
	
}
