/*
 * Holds one station's display fields plus its list of StattionProject entries, and derives two
 * flattened views from that list. One view gathers all the projects' services; the other gives one
 * StationProjectSelect per project. Both derived methods build a new list on each call and return
 * an empty one when projectList is null, so callers need not check for null.
 */
package com.mc.bean;

import com.mc.jsonparams.StationProjectSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店信息
 */

public class ShopStationBean {
	
	private int stationID;
	private boolean select;
	private String stationName;
	private int evaluate;
	private int evaluateOrderbuy;
	private int evaluateCount;
	private String awayFrom;
	private double away;
	private String address;
	private String img;
	/**
	 * Source for getServicesList and getProjectSelectList; may be null, which both methods treat
	 * as no projects.
	 */
	private List<StattionProject> projectList;
	
	
	public int getStationID() {
		return stationID;
	}

	public void setStationID(int stationID) {
		this.stationID = stationID;
	}
	
	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public int getEvaluateOrderbuy() {
		return evaluateOrderbuy;
	}

	public void setEvaluateOrderbuy(int evaluateOrderbuy) {
		this.evaluateOrderbuy = evaluateOrderbuy;
	}

	public int getEvaluateCount() {
		return evaluateCount;
	}

	public void setEvaluateCount(int evaluateCount) {
		this.evaluateCount = evaluateCount;
	}

	public String getAwayFrom() {
		return awayFrom;
	}

	public void setAwayFrom(String awayFrom) {
		this.awayFrom = awayFrom;
	}

	public double getAway() {
		return away;
	}

	public void setAway(double away) {
		this.away = away;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<StattionProject> getProjectList() {
		return projectList;
	}

	public void setProjectList(List<StattionProject> projectList) {
		this.projectList = projectList;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Concatenates each project's services in list order, skipping projects whose services are
	 * null. The result is a new list, so adding to it does not change the projects.
	 */
	public List<ShopServicesBean> getServicesList(){ 
		List<ShopServicesBean> servicesList = new ArrayList<ShopServicesBean>();
		if(projectList == null){
			return servicesList;
		}else{
			for(StattionProject bean:projectList){
				if(bean.getServices()!= null){
					servicesList.addAll(bean.getServices());
				}
			}
		
			return servicesList;
		}

	}
	
	/**
	 * Maps each project to a StationProjectSelect that carries only its ID and price. Each project
	 * yields exactly one entry, so the result matches projectList in size and order.
	 */
	public ArrayList<StationProjectSelect> getProjectSelectList(){
		
		ArrayList<StationProjectSelect> selList = new ArrayList<StationProjectSelect>();
		if(projectList == null){
			return selList;
		}else{
			for(StattionProject pro:projectList){
				StationProjectSelect ss = new StationProjectSelect();
				ss.setProjectID(pro.getProjectID());
				ss.setPrice(pro.getPrice());
				selList.add(ss);
			}
		
			return selList;
		}
		
	}
	
}
