/*
 * Turns the selections in the entry of project at index selctLeft into two outgoing shapes: a list
 * of BrandListInService holding OrderItems, and a Project holding InputService entries with
 * comma-joined item-ID strings. Both builders take the same path. They go through each service of
 * that entry, then each of its Parts, split by getIsParts and, for parts, by isMoreBrand.
 * Cancelled parts are collected as comma-joined part IDs in both outputs. setProject and
 * setSelctLeft must be set before calling either builder or setCancelProject, since all three read
 * the same entry.
 */
package com.mc.bean;

import com.mc.jsonparams.BrandListInService;
import com.mc.jsonparams.InputService;
import com.mc.jsonparams.OrderItems;
import com.mc.jsonparams.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectServicesRealBean {
	
	/**
	 * Copied into the Project built by getProjectParams.
	 */
	private int projectID;
	/**
	 * Stored only; the grade written into each OrderItems is derived from selctLeft, not from this
	 * field.
	 */
	private int grade;
	/**
	 * One entry per grade; the builders below read only the entry at index selctLeft.
	 */
	private List<OrderProjectBean> project;
	/**
	 * Raised to true by setCancelProject; nothing in this class sets it back to false.
	 */
	private boolean canSelect;
	/**
	 * Index of the chosen entry in project; each order item's grade is this plus one, so index 0
	 * gives grade 1.
	 */
	private int selctLeft;
	
	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getSelctLeft() {
		return selctLeft;
	}

	public void setSelctLeft(int selctLeft) {
		this.selctLeft = selctLeft;
	}

	public List<OrderProjectBean> getProject() {
		return project;
	}

	public void setProject(List<OrderProjectBean> project) {
		this.project = project;
	}
	
	public boolean isCanSelect() {
		return canSelect;
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}
	
	/**
	 * Builds one BrandListInService per service of the chosen entry, with the service's
	 * getProjectID as service ID. Returns an empty list when the list, the chosen entry or its
	 * services are null.
	 */
	public List<BrandListInService> getBrandListInService(){
		
		ArrayList<BrandListInService> brandInserviceList = new ArrayList<BrandListInService>();
		
		if(project == null || project.get(selctLeft) == null || project.get(selctLeft).getServices() == null){
			 return brandInserviceList;
		}
		
		for(OrderServicesBean service: project.get(selctLeft).getServices()){	
			
			BrandListInService  bs = new BrandListInService();
			bs.setServiceID(service.getProjectID());
			// Collects the IDs of cancelled parts, each followed by a comma; the last comma is
			// trimmed after the loop.
			StringBuilder sbCancelParts = new StringBuilder();
			ArrayList<OrderItems> orderitemList = new ArrayList<OrderItems>();
			if(service.getParts()!= null){
				for(Parts p: service.getParts()){		
					
					// Parts whose getIsParts is neither 1 nor 0 fall through both branches and add
					// nothing.
					if (p.getIsParts() == 1) {//配件
						
						// Single-brand part: skipped when cancelled, when nothing is shown, or
						// when no brand is selected; otherwise every item of the selected brand
						// becomes an order item.
						if(!p.isMoreBrand()){
						
							if (p.getIsCancel() == 1) {// 不用换
		
								sbCancelParts.append(p.getPartsID()).append(",");
								continue;
								
							}
		
							if (p.getShowitem() == null) {
		
								continue;
								
							}
							
							BrandBean bb = p.getSelctBrand();
							if(bb == null){		
								//不换
								continue;
							}
							
							if(bb.getItemList()!=null){
								
								
								// The first item is the main one, with byItemID 0, and later items
								// point to the first item's ID. Add items of the first item are
								// linked to 0, those of later items to the first item's ID.
								// Example: items 11 and 12, where 12 has add item 30, give 11→0,
								// 12→11, 30→11.
								for(int i = 0; i < bb.getItemList().size(); i++){
									
									CarParts item = bb.getItemList().get(i);
									OrderItems orderItem = new OrderItems();
									if(i == 0){
										orderItem.setByItemID(0);
									}else{
										orderItem.setByItemID(bb.getItemList().get(0).getItemID());
									}
									orderItem.setItemID(item.getItemID());
									orderItem.setOEID(item.getOEID());
									orderItem.setGrade(selctLeft + 1);
									orderItem.setQuantity(item.getDosage());
									orderitemList.add(orderItem);
									if(i == 0){
										if(item.getAddItem()!=null){
											List<OrderItems> temp = getAddItemsToOrderItems(item,0);
											if(temp!= null && temp.size() > 0){
												orderitemList.addAll(temp);
											}
										}
									}else{
										if(item.getAddItem()!=null){
											List<OrderItems> temp = getAddItemsToOrderItems(item,bb.getItemList().get(0).getItemID());
											if(temp!= null && temp.size() > 0){
												orderitemList.addAll(temp);
											}
										}
										
									}	
								
								}	
							
							}
							
						}else{
							//多个配件品牌	
							if (p.getIsCancel() == 1) {// 不用换
								sbCancelParts.append(p.getPartsID()).append(",");
								continue;
							}
							if(p.getSelectCarPartsList()!=null){
								
								// Same linking as the single-brand loop, run over the part's
								// selected item list instead of a brand's list, and without the
								// shown-item check.
								for(int i = 0; i < p.getSelectCarPartsList().size(); i++){
								
									CarParts item = p.getSelectCarPartsList().get(i);
									OrderItems orderItem = new OrderItems();
									if(i == 0){
										orderItem.setByItemID(0);
									}else{
										orderItem.setByItemID(p.getSelectCarPartsList().get(0).getItemID());
									}
									orderItem.setItemID(item.getItemID());
									orderItem.setOEID(item.getOEID());
									orderItem.setGrade(selctLeft + 1);
									orderItem.setQuantity(item.getDosage());	
									orderitemList.add(orderItem);
									
									if(i == 0){
										if(item.getAddItem()!=null){
											List<OrderItems> temp = getAddItemsToOrderItems(item,0);
											if(temp!= null && temp.size() > 0){
												orderitemList.addAll(temp);
											}
										}
									}else{
										if(item.getAddItem()!=null){
											List<OrderItems> temp = getAddItemsToOrderItems(item,p.getSelectCarPartsList().get(0).getItemID());
											if(temp!= null && temp.size() > 0){
												orderitemList.addAll(temp);
											}
										}			
									}					
								}
							
							}					
						
						}

					} else if (p.getIsParts() == 0) {

						// Service entry: a cancelled one is recorded and one with no shown item is
						// skipped. Otherwise the shown item is added with byItemID 0, and its add
						// items are also linked to 0.
						if (p.getIsCancel() == 1) {

							sbCancelParts.append(p.getPartsID()).append(",");
						  
							continue;
							
						}

						if (p.getShowitem() == null) {
							//服务没选中
							continue;
							
						}
						//选中了服务
						
						CarParts item = p.getShowitem();
						OrderItems orderItem = new OrderItems();
						orderItem.setByItemID(0);
						orderItem.setItemID(item.getItemID());
						orderItem.setOEID(item.getOEID());
						orderItem.setGrade(selctLeft + 1);
						orderItem.setQuantity(item.getDosage());
						orderitemList.add(orderItem);
						
						if(item.getAddItem()!=null){
							List<OrderItems> temp = getAddItemsToOrderItems(item,0);
							if(temp!= null && temp.size() > 0){
								orderitemList.addAll(temp);
							}
						}
						
					}
				
				}
			
			}
			
			// Drops the trailing comma, so "3,7," becomes "3,7"; with no cancelled parts the value
			// is an empty string, not null.
			if(sbCancelParts.length() >0){
				bs.setCancelParts(sbCancelParts.substring(0, sbCancelParts.length()-1));
			}else{
				bs.setCancelParts("");
			}

			  bs.setItems(orderitemList);
			  brandInserviceList.add(bs);
			
		} //service for end
		
		return brandInserviceList;
		
	}
	
	/**
	 * Joins the add-item IDs of item with "|". It ends with ")" when isLast is true and with "|"
	 * otherwise, so add items 5 and 6 give "5|6)" or "5|6|". Returns "" when the item has no add
	 * items.
	 */
	private String getAddItemsToBeiyong(CarParts item,boolean isLast){
		
		StringBuilder sb = new StringBuilder();
		if(item.getAddItem()!=null){
			for(int i = 0; i < item.getAddItem().size();i++){
				if(i == item.getAddItem().size() - 1){
					if(isLast){
						sb.append(item.getAddItem().get(i).getItemID()).append(")");
					}else{
						sb.append(item.getAddItem().get(i).getItemID()).append("|");
					}
		
				}else{
					sb.append(item.getAddItem().get(i).getItemID()).append("|");
				}
				
			}
		
		}

		return sb.toString();
		
	}
	
	/**
	 * Wraps each add item of item as an OrderItems linked to mainitemId, with the current grade
	 * and its own dosage as quantity. Returns an empty list, not null, when there are none.
	 */
	private ArrayList<OrderItems> getAddItemsToOrderItems(CarParts item,int mainitemId){
		
		ArrayList<OrderItems> orderitemList = new ArrayList<OrderItems>();
		if(item.getAddItem()!=null){
			for(CarParts additem: item.getAddItem()){
				OrderItems orderItem = new OrderItems();
				orderItem.setByItemID(mainitemId);
				orderItem.setItemID(additem.getItemID());
				orderItem.setOEID(additem.getOEID());
				orderItem.setGrade(selctLeft + 1);
				orderItem.setQuantity(additem.getDosage());
				orderitemList.add(orderItem);		
			}
		
			return orderitemList;
		}
		
		return orderitemList;
		
	}

	/**
	 * Sets canSelect to true if any part that cannot be cancelled has no shown item, and otherwise
	 * leaves the flag as it was. Returns quietly when the list, the chosen entry or its services
	 * are null.
	 */
	public void setCancelProject(){
		
		if(project == null || project.get(selctLeft) == null || project.get(selctLeft).getServices() == null){
			 return;
		}
		
		for(OrderServicesBean service: project.get(selctLeft).getServices()){
			if(service.getParts()!= null){
				for(Parts p: service.getParts()){		
					if(!p.isCanCancel()){
						if(p.getShowitem()==null){
							canSelect = true;
						}
						
					}
				}
			}
		} //service for end
		
	}
	
	/**
	 * Builds the Project for the chosen entry, or returns null when the list or that entry is
	 * null. A null services list gives an empty service list rather than null.
	 */
	public Project getProjectParams(){
		
		// This local shadows the field, hence this.project wherever the list is meant.
		Project project = null;
		
		if(this.project == null || this.project.get(selctLeft) == null){
			return project;
		}
		project = new Project();
		project.setProjectID(projectID);
		ArrayList<InputService> serviceList = new ArrayList<InputService>();
		if(this.project.get(selctLeft).getServices()!=null){
			
			for(OrderServicesBean service: this.project.get(selctLeft).getServices()){
				
				InputService inservice = new InputService();
				inservice.setServiceID(service.getProjectID());
				StringBuilder sbCancelParts = new StringBuilder();
				// Item IDs joined by commas; one comma-separated slot may hold a bracket group
				// built below.
				StringBuilder sbitemIds = new StringBuilder();	
				if(service.getParts()!= null){
					for(Parts p: service.getParts()){		
						
						if (p.getIsParts() == 1) {//配件
							
							if(!p.isMoreBrand()){
							
								if (p.getIsCancel() == 1 ) {// 不用换
			
									sbCancelParts.append(p.getPartsID()).append(",");
									continue;
									
								}
			
								if (p.getShowitem() == null) {
			
									continue;
									
								}
								
								BrandBean bb = p.getSelctBrand();
								if(bb == null){	
									
									//不换
									continue;
									
								}
								
								List<CarParts> itemList = bb.getItemList();				
								if(itemList != null ){
									
									// A single item adds its ID followed by its add items' IDs,
									// all as separate comma entries.
									if(itemList.size() == 1){
										
										sbitemIds.append(itemList.get(0).getItemID()).append(",");
										
										if(itemList.get(0).getAddItem() != null){
										    for(CarParts additem : itemList.get(0).getAddItem()){
										    	sbitemIds.append(additem.getItemID()).append(",");
										    }
										}
										
									}else{
										
										// Several items form one slot: the first ID, "(", then
										// each later item's ID and its add items, separated by "|"
										// and closed by ")". The first item's add items go into
										// sbitemIds as plain entries instead. Example: A with add
										// a1, B with b1 and b2, and C with none give
										// "a1,A(B|b1|b2|C),".
										StringBuilder beiyongItems = new StringBuilder();
										
										for(int i = 0; i < itemList.size(); i++){
											
											if(i == 0){
												beiyongItems.append(itemList.get(i).getItemID()).append("(");
												
												if(itemList.get(0).getAddItem() != null){
												    for(CarParts additem : itemList.get(0).getAddItem()){
												    	sbitemIds.append(additem.getItemID()).append(",");
												    }
												}
												
											}else if(i == itemList.size() - 1){
												
												beiyongItems.append(itemList.get(i).getItemID());
												
												// The last item closes the group. With add items,
												// the ")" comes from getAddItemsToBeiyong; otherwise
												// it is appended here.
												if(itemList.get(i).getAddItem()!=null && itemList.get(i).getAddItem().size() >0){
													
													beiyongItems.append("|");
													beiyongItems.append(getAddItemsToBeiyong(itemList.get(i),true));
													
												}else{
													beiyongItems.append(")");
												}
													
											}else{
												
												beiyongItems.append(itemList.get(i).getItemID()).append("|");					
												beiyongItems.append(getAddItemsToBeiyong(itemList.get(i),false));
												
												
											}
											
										}//配件备用end
										
										sbitemIds.append(beiyongItems.toString()).append(",");
										
									}
				
								}
								
							}else{
								//多个配件品牌			
								if (p.getIsCancel() == 1) {// 不用换
									sbCancelParts.append(p.getPartsID()).append(",");
									continue;
								}
								// Same grouping as above over the selected item list, except that
								// a lone item gives just its ID with no bracket.
								if(p.getSelectCarPartsList()!=null && p.getSelectCarPartsList().size() > 0){
									
									List<CarParts> itemList = p.getSelectCarPartsList();
									StringBuilder beiyongItems = new StringBuilder();
									
									for(int i = 0; i < itemList.size(); i++){
										
										if(i == 0){
											// 只有一个配件时不带备用括号
											beiyongItems.append(itemList.get(i).getItemID()).append(itemList.size() > 1 ? "(" : "");
											
											if(itemList.get(0).getAddItem() != null){
											    for(CarParts additem : itemList.get(0).getAddItem()){
											    	sbitemIds.append(additem.getItemID()).append(",");
											    }
											}
											
										}else if(i == itemList.size() - 1){
											
											beiyongItems.append(itemList.get(i).getItemID());
											
											if(itemList.get(i).getAddItem()!=null && itemList.get(i).getAddItem().size() >0){
												
												beiyongItems.append("|");
												beiyongItems.append(getAddItemsToBeiyong(itemList.get(i),true));
												
											}else{
												beiyongItems.append(")");
											}
												
										}else{
											
											beiyongItems.append(itemList.get(i).getItemID()).append("|");								
											beiyongItems.append(getAddItemsToBeiyong(itemList.get(i),false));								
											
										}
										
									}//配件end
									
									sbitemIds.append(beiyongItems.toString()).append(",");
								}		
							
							}
	
						} else if (p.getIsParts() == 0) {//服务
	
							// Unlike the parts branches, a cancelled service is handled by else-if
							// instead of continue, with the same effect.
							if (p.getIsCancel() == 1 ) {
	
								sbCancelParts.append(p.getPartsID()).append(",");
								
							} else if (p.getShowitem() == null) {
								//服务没选中
								continue;
								
							} else {
								//选中了服务
								sbitemIds.append(p.getShowitem().getItemID()).append(",");
								
								if(p.getShowitem().getAddItem()!=null){
									for(CarParts additem:p.getShowitem().getAddItem()){
										sbitemIds.append(additem.getItemID()).append(",");
									}
								}
								
							}
							
						}
					
					}
				
				}
				
				if(sbCancelParts.length() >0){
					inservice.setCancelParts(sbCancelParts.substring(0, sbCancelParts.length()-1));
				}else{
					inservice.setCancelParts("");
				}
				  
				
				// Trims the last comma as for cancelled parts; a service with no selected items
				// gets "".
				if(sbitemIds.length() > 0){
					inservice.setItemIds(sbitemIds.substring(0, sbitemIds.length()-1));
				}else{
					inservice.setItemIds("");
				}

				serviceList.add(inservice);
				
			} //service for end
			
		}
	
		project.setServiceList(serviceList);
		
		return project;
		
	}
	
}
