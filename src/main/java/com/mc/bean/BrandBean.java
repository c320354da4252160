/*
 * Groups a brand's ID and name with one CarParts item and a list of CarParts, and carries the
 * com.baoyz.pg Parcelable annotation while also being Serializable.
 */
package com.mc.bean;

import com.baoyz.pg.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@Parcelable
public class BrandBean implements Serializable {
	private static final long serialVersionUID = 493111033608917437L;
	private int brandID;
	private String brandName;
	private CarParts item;
	private ArrayList<CarParts> itemList;

	public int getBrandID() {
		return brandID;
	}

	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public CarParts getItem() {
		return item;
	}

	public void setItem(CarParts item) {
		this.item = item;
	}

	public ArrayList<CarParts> getItemList() {
		// Sorts the stored list in place by ascending sales price on every call, so prices 30, 10,
		// 20 come back as 10, 20, 30 and the field itself keeps that order; a null list throws
		// NullPointerException.
		Collections.sort(itemList, new PricesComparator());
		return itemList;
	}

	public void setItemList(ArrayList<CarParts> itemList) {
		this.itemList = itemList;
	}

	class PricesComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			CarParts u1 = (CarParts) lhs;
			CarParts u2 = (CarParts) rhs;
			if (u1.getSalesPrice() < u2.getSalesPrice()) {
				return -1;
			} else if (u1.getSalesPrice() > u2.getSalesPrice()) {
				return 1;
			}
			return 0;
		}

	}
}
