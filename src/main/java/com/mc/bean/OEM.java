/*
 * Holds one OEM option with its list of CarParts items, and setOemIdToItem copies this option's
 * OEID into every item and every add-on of each item.
 */
package com.mc.bean;

import com.baoyz.pg.Parcelable;

import java.util.List;

@Parcelable
public class OEM {
	private int OEID;
	private String OEParam;
	private List<CarParts> Items;
	public int getOEID() {
		return OEID;
	}
	public void setOEID(int oEID) {
		OEID = oEID;
	}
	public String getOEParam() {
		return OEParam;
	}
	public void setOEParam(String oEParam) {
		OEParam = oEParam;
	}
	public List<CarParts> getItems() {
		return Items;
	}
	public void setItems(List<CarParts> items) {
		Items = items;
	}
	
	/**
	 * Copies the current OEID, so call it after setOEID and setItems; items or add-ons added later
	 * keep their old id. A null Items or add-on list is skipped.
	 */
	public void setOemIdToItem()
	{
		if(Items!=null)
		{
			for(CarParts item:Items)
			{
				item.setOEID(OEID);
				if(item.getAddItem()!=null)
				{
					for(CarParts additem:item.getAddItem())
					{
						additem.setOEID(OEID);
					}
				}
			}
		}
	}
}
