/*
 * One part within a service, Serializable and marked for parcel generation, carrying its quantity,
 * intervals, OEM options, brand choices and the CarParts currently shown. Other beans read its
 * fields: isCancel and showitem drive the name and price totals in OrderServicesBean, and isParts
 * drives OrderProjectBean.SetIsOEM. getSelctBrand matches the shown item's brand against
 * selecItems.
 */
package com.mc.bean;

import com.baoyz.pg.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
@Parcelable
public class Parts implements Serializable{
	private int PartsID;
	private String PartsName;
	private int dosage;
	private String units;
	private String MIntervalMile;
	private String MIntervalDate;
	/**
	 * OrderProjectBean.SetIsOEM treats the value 1 as marking the whole project OEM.
	 */
	private int isParts;
	private boolean canCancel;
	/**
	 * Both getOemList/setOemList and getOEMList/setOEMList read and write this one field, so
	 * either pair sees changes made through the other.
	 */
	private List<OEM> OEMList;
	private ArrayList<BrandBean> selecItems;
	/**
	 * Its salesPrice × dosage, plus its add-ons, is this part's share of
	 * OrderServicesBean.getServicePrice; when null, the part adds nothing.
	 */
	private CarParts showitem;
	private int serviceId;
	/**
	 * 0 means active; any other value drops this part from OrderServicesBean's name and price.
	 */
	private int isCancel;
	private boolean moreBrand;
	private List<CarParts> selectCarPartsList;
	private String serviceName;
	
	public int getPartsID() {
		return PartsID;
	}
	public void setPartsID(int partsID) {
		PartsID = partsID;
	}
	public String getPartsName() {
		return PartsName;
	}
	public void setPartsName(String partsName) {
		PartsName = partsName;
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
	public String getMIntervalMile() {
		return MIntervalMile;
	}
	public void setMIntervalMile(String mIntervalMile) {
		MIntervalMile = mIntervalMile;
	}
	public String getMIntervalDate() {
		return MIntervalDate;
	}
	public void setMIntervalDate(String mIntervalDate) {
		MIntervalDate = mIntervalDate;
	}
	public int getIsParts() {
		return isParts;
	}
	public void setIsParts(int isParts) {
		this.isParts = isParts;
	}
	
	public boolean isCanCancel() {
		return canCancel;
	}
	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}
	public List<OEM> getOemList() {
		return OEMList;
	}
	public void setOemList(List<OEM> oemList) {
		OEMList = oemList;
	}
	
	public ArrayList<BrandBean> getSelecItems() {
		return selecItems;
	}
	public void setSelecItems(ArrayList<BrandBean> selecItems) {
		this.selecItems = selecItems;
	}
	
	public int getServiceId() {
		return serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	public List<OEM> getOEMList() {
		return OEMList;
	}
	public void setOEMList(List<OEM> oEMList) {
		OEMList = oEMList;
	}
	
	public CarParts getShowitem() {
		return showitem;
	}
	public void setShowitem(CarParts showitem) {
		this.showitem = showitem;
	}
	public int getIsCancel() {
		return isCancel;
	}
	public void setIsCancel(int isCancel) {
		this.isCancel = isCancel;
	}
	
	public List<CarParts> getSelectCarPartsList() {
		return selectCarPartsList;
	}
	public void setSelectCarPartsList(List<CarParts> selectCarPartsList) {
		this.selectCarPartsList = selectCarPartsList;
	}
	public boolean isMoreBrand() {
		return moreBrand;
	}
	public void setMoreBrand(boolean moreBrand) {
		this.moreBrand = moreBrand;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
	 * Returns the first brand in selecItems whose brandID equals showitem's brandID, or null if
	 * none match. Both selecItems and showitem must be set before calling, since neither is
	 * checked.
	 */
	public BrandBean getSelctBrand()
	{
		for(BrandBean bb:selecItems)
		{
			if(bb.getBrandID()==showitem.getBrandID())
			{
				return bb;
			}
		}
		return null;
	}
	
	
}
