/*
 * Groups the Parts of one project and derives its name string and price from them. Parts whose
 * isCancel is not 0 are left out of both.
 */
package com.mc.bean;

import java.util.List;

public class OrderServicesBean {
	private int projectID;
	private String projectName;
	private List<Parts> parts;
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public List<Parts> getParts() {
		return parts;
	}
	public void setParts(List<Parts> parts) {
		this.parts = parts;
	}
	/**
	 * Each active part adds its name plus "+", so parts "A" and "B" give "A+B+" with the trailing
	 * plus kept.
	 */
	public String getPartsName()
	{
		String pnames="";
		if(parts!=null)
		{
			for(Parts p:parts)
			{
				if(p.getIsCancel()==0)
				{
					pnames+=p.getPartsName()+"+";
				}
			}
		}
		return pnames;
	}
	
	/**
	 * For each active part with a showitem, adds the showitem's salesPrice × dosage and the same
	 * for each of its add-ons. A showitem at 30×2 with one add-on at 5×1 gives 65.
	 */
	public double getServicePrice()
	{
		double servicePrices=0d;
		if(parts!=null)
		{
			for(Parts p:parts)
			{
				if(p.getIsCancel()==0&&p.getShowitem()!=null)
				{
					servicePrices=servicePrices+p.getShowitem().getSalesPrice()*p.getShowitem().getDosage();
					if(p.getShowitem().getAddItem()!=null)
					{
						for(CarParts additem:p.getShowitem().getAddItem())
						{
							servicePrices=servicePrices+additem.getSalesPrice()*additem.getDosage();
						}
					}
				}
			}
		}
		return servicePrices;
	}
}
