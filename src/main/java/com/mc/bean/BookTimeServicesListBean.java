/*
 * Collects one booking's station, date, vehicle and time-slot values, a list of BookTimeBean
 * services and a total price. getProjectList and getProjectIds derive views of the service list.
 * getUndoProject reconciles that list with a station's offered projects, dropping services the
 * station lacks and repricing the rest through getProjectPrice, so it changes both service and
 * price.
 */
package com.mc.bean;

import android.util.Log;

import com.mc.jsonparams.Project;
import com.mc.jsonparams.StationProjectSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交获存储预约信息
 * 
 * 
 */
public class BookTimeServicesListBean {
	private int ProjectID; // 项目ID
	private int StationID; // 站点ID
	private String serviceDate; // 服务日期
	private int userautoID;//爱车ID
	private int isMorning;// 限定服务时间
	private List<BookTimeBean> service;// 服务列表
	private String stationName;//站点名称
	private String stationAddress;//站点地址
	private double price;//总价
	public int getProjectID() {
		return ProjectID;
	}
	public void setProjectID(int projectID) {
		ProjectID = projectID;
	}
	public int getStationID() {
		return StationID;
	}
	public void setStationID(int stationID) {
		StationID = stationID;
	}
	public String getServiceDate() {
		return serviceDate;
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
	public int getUserautoID() {
		return userautoID;
	}
	public void setUserautoID(int userautoID) {
		this.userautoID = userautoID;
	}
	public int getIsMorning() {
		return isMorning;
	}
	public void setIsMorning(int isMorning) {
		this.isMorning = isMorning;
	}
	public List<BookTimeBean> getService() {
		return service;
	}
	public void setService(List<BookTimeBean> service) {
		this.service = service;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getStationAddress() {
		return stationAddress;
	}
	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * Returns a new list on each call holding the non-null projects of the services; a null
	 * service list yields an empty list, not null.
	 */
	public List<Project> getProjectList(){
		List<Project> projectList = new ArrayList<Project>();
		if(service!=null){
			for(BookTimeBean bbb:service){
				if(bbb.getProject()!=null){
					projectList.add(bbb.getProject());
				}
			}
			return projectList;
		}else{
			return projectList;
		}
		
	}
	
	/**
	 * IDs of services with a non-null project are joined with commas and the last comma is cut, so
	 * IDs 3 and 7 give "3,7"; with no qualifying service the result is empty.
	 */
	public String getProjectIds(){
		if(service!=null){
			StringBuilder sb = new StringBuilder();
			for(BookTimeBean bbb:service){
				if(bbb.getProject()!=null){
					sb.append(bbb.getProjectID()).append(",");
				}
			}
			if(sb.length()>0){
				return sb.substring(0, sb.length()-1);
			}else{
				return "";
			}
			
		}else{
			return "";
		}
	}
	
//比较出订单中没有的项目，没有就移除
	public ArrayList<BookTimeBean> getUndoProject(ArrayList<StationProjectSelect> stationProjectList){
		ArrayList<BookTimeBean> undoProject = new ArrayList<BookTimeBean>();
		// With either list null, nothing changes and an empty list is returned.
		if(stationProjectList!=null&&service!=null){
			List<Integer> idList = new ArrayList<Integer>();
			for(StationProjectSelect ss:stationProjectList){
				idList.add(ss.getProjectID());
			}
			// Price restarts at zero and gains, per kept service, the station price minus that
			// service's previous price: a service held at 50 and listed at 60 adds 10.
			price=0;
			for(BookTimeBean bb:service){
				Log.d("haijiang", "--分离-->"+!idList.contains(bb.getProjectID()));
				if(!idList.contains(bb.getProjectID())){
					undoProject.add(bb);
					
				}else{
					double servicePrice = getProjectPrice(stationProjectList,bb.getProjectID());
					price +=(servicePrice-bb.getServicePrice());
					bb.setServicePrice(servicePrice);
				}
				
			}
			if(undoProject.size()>0){
				for(BookTimeBean unbb:undoProject){
					// Stepping i back after a removal stops the next element, which shifts into
					// slot i, from being skipped; every service sharing the removed project ID is
					// dropped.
					for(int i=0;i<service.size();i++){
						if(unbb.getProjectID()==service.get(i).getProjectID()){
							service.remove(i);
							i--;
						}
					}
				}
				return undoProject;
			}else{
				return undoProject;
			}
		}else{
			return undoProject;
		}
		
	}
	
	/**
	 * Returns the first matching entry's price, or 0 when no ID matches; a null list throws
	 * NullPointerException at the loop.
	 */
	public double getProjectPrice(ArrayList<StationProjectSelect> stationProjectList,int id){
		for(StationProjectSelect ss:stationProjectList){
			if(ss.getProjectID()==id){
				return ss.getPrice();
			}
		}
		return 0;
	}
}
