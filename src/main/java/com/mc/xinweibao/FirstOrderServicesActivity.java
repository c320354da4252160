/*
 * Loads the maintenance projects for the current car model from the server and lets the user pick
 * parts and a grade for each project before booking. onCreate builds the request, and
 * getMaintainInfo parses the reply into mList. doProjectTogeter then groups those beans by project
 * ID into realPList, which the adapter also displays. Brand changes go to ChangeBrandActivity and
 * come back through onActivityResult, which edits the shared Parts objects in place and recomputes
 * the total. The next button runs getCancelProject, which serializes the selectable entries with
 * getProjectInfo and starts SecondOrderServicesActivity. getUmengInfo must rebuild the analytics
 * builders before each umengClick12_13 call.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.OrderProjectListAdapter;
import com.mc.bean.BookTimeBean;
import com.mc.bean.BookTimeServicesListBean;
import com.mc.bean.BrandBean;
import com.mc.bean.CarParts;
import com.mc.bean.OEM;
import com.mc.bean.OrderProjectBean;
import com.mc.bean.OrderServicesBean;
import com.mc.bean.Parts;
import com.mc.bean.ProjectServicesRealBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择保养配件页面
 */
public class FirstOrderServicesActivity extends Activity implements
		View.OnClickListener, OrderProjectListAdapter.OnChangePartsBrandListener {

	private ImageView main_left;
	private TextView main_title;
	private ListView lv_services;
	private TextView tv_next;
	/**
	 * Raw beans parsed from the server, including grades other than 1 and 2; only its size is
	 * checked before moving on.
	 */
	private List<OrderProjectBean> mList = new ArrayList<OrderProjectBean>();
	private TextView tv_price;

	private OrderProjectListAdapter adapter;
	private static final int CHANGEBRAND = 1;
	private AlertDialog dialog;
	/**
	 * Project IDs received as one string from the calling activity and forwarded unchanged as the
	 * projectIDs parameter.
	 */
	private String ids = "";
	private String year = "";
	/**
	 * Sum of the selected grade's project price over all entries, always recomputed from zero
	 * rather than adjusted.
	 */
	double totalpeice = 0.0;
	private String url;
	private int userAutoModelID = 0;
	/**
	 * Project ID to its grade-1/grade-2 beans; filled once in doProjectTogeter.
	 */
	private HashMap<Integer, List<OrderProjectBean>> map = new HashMap<Integer, List<OrderProjectBean>>();
	/**
	 * One entry per distinct project ID; the same list instance is handed to the adapter, so it
	 * must be mutated in place and followed by notifyDataSetChanged.
	 */
	private List<ProjectServicesRealBean> realPList = new ArrayList<ProjectServicesRealBean>();
	private TextView tv_empty;
	private String paramskv;
	/**
	 * These four builders stay null until getUmengInfo runs, so it must be called before any of
	 * them is read.
	 */
	private StringBuilder projects;
	private StringBuilder proPackages;
	private StringBuilder amounts;
	private StringBuilder oems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_services_layout);
		MainApp.theApp.payACList.add(this);
		ids = getIntent().getStringExtra("ids");
		paramskv = getIntent().getStringExtra("paramskv");
		initTopBar();
		initView();
		// A userid of 0 selects the autoModelID fields and key; otherwise the user car model
		// fields and the userAutoModelID key are used, and getMaintainInfo repeats this same
		// branch for its post parameters.
		if (MainApp.userid == 0) {
			userAutoModelID = StaticMember.autoModelID;
			year = StaticMember.autoModelyear;

			String[] key = { "autoModelID", "projectIDs", "year", "areaID",
					"params" };
			String[] value = {
					StaticMember.autoModelID + "",
					ids,
					year,
					StaticMember.currentCityId + "",
					paramskv };
			url = AppDefs
					.getPostURL(
							AppDefs.GETMAINTAININFOV2,
							URLString.getParams(key, value));
		} else {
			userAutoModelID = StaticMember.userautoModelID;
			year = StaticMember.userautoModelyear;
			String[] key = { "userAutoModelID", "projectIDs", "year", "areaID",
					"params" };
			String[] value = {
					StaticMember.userautoModelID + "",
					ids,
					year,
					StaticMember.currentCityId + "",
					paramskv };
			url = AppDefs
					.getPostURL(
							AppDefs.GETMAINTAININFOV2,
							URLString.getParams(key, value));

		}
		// The same values that went into the URL are also passed as post parameters.
		getMaintainInfo(url, userAutoModelID, ids, year,
				StaticMember.currentCityId , paramskv);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化TopBar
	 */
	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("选择保养配件");
		main_left.setOnClickListener(this);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);

		lv_services = (ListView) findViewById(R.id.lv_services);
		adapter = new OrderProjectListAdapter(this, realPList);
		adapter.setOnChangePartsBrandListener(this);
		lv_services.setAdapter(adapter);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_services.setEmptyView(tv_empty);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			// Only the raw parsed list is checked here; whether any grouped entry can actually be
			// served is decided later in getCancelProject.
			if (mList.size() > 0) {
				getCancelProject();
			} else {
				Toast.makeText(this,
						"暂无相关配件，无法提供服务!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.main_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onChangeBrand(int grade, int position, int partId,
			int serviceId, Parts p, String proName) {
		// The receiving activity must return position, serviceId, partId and grade so the same
		// Parts can be found again in onActivityResult.
		Intent intent = new Intent(this, ChangeBrandActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("serviceName", p.getServiceName());
		intent.putExtra("proName", proName);
		intent.putExtra("partId", partId);
		intent.putExtra("grade", grade);
		intent.putExtra("oem", p.getIsParts());
		// The part being changed is handed over through the application object rather than through
		// the intent.
		MainApp.theApp.setChangeParts(p);
		startActivityForResult(intent, CHANGEBRAND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHANGEBRAND && resultCode == RESULT_OK) {
			// A cancel value of 0 replaces the shown item and re-enables the part, and 1 marks the
			// part cancelled; any other value only recomputes the price.
			int cancel = data.getIntExtra("cancel", -1);
			int grade = data.getIntExtra("grade", -1);
			if (cancel == 0) {

				CarParts item = (CarParts) data.getSerializableExtra("item");

				int position = data.getIntExtra("position", -1);
				int serviceId = data.getIntExtra("serviceId", -1);
				int partId = data.getIntExtra("partId", -1);

				// The returned Parts is the object held inside realPList, so the setters below
				// change what the adapter shows.
				Parts parts = getPartsByServiceIdAndPartId(grade, position,
						partId, serviceId);
				if (parts != null) {
					parts.setShowitem(item);
					parts.setIsCancel(0);
				}
				adapter.notifyDataSetChanged();
				Log.d("orderdebug", "--更换的item--->" + item);
			} else if (cancel == 1) {

				int position = data.getIntExtra("position", -1);
				int serviceId = data.getIntExtra("serviceId", -1);
				int partId = data.getIntExtra("partId", -1);
				Parts parts = getPartsByServiceIdAndPartId(grade, position,
						partId, serviceId);
				if (parts != null) {
					parts.setIsCancel(1);
					Log.d("orderdebug", "-- 删除配件--->" + parts.getPartsName()
							+ parts.getIsCancel());
				}
				adapter.notifyDataSetChanged();
			}

			// The total is recomputed after either branch because a cancel or a new item can
			// change each project's price.
			totalpeice = 0.0;
			for (ProjectServicesRealBean pb : realPList) {
				totalpeice = totalpeice
						+ pb.getProject().get(pb.getSelctLeft())
								.getProjectPrices();
			}
			tv_price.setText("￥" + totalpeice);
		}
	}

	/**
	 * Here grade is used as an index into the entry's project list, which is sorted by grade, so
	 * index 0 is the lower grade. The method returns the first part with a matching ID inside a
	 * service whose project ID equals serviceId, or null when none matches.
	 */
	private Parts getPartsByServiceIdAndPartId(int grade, int position,
			int partId, int serviceId) {
		if (realPList.get(position).getProject() != null
				&& realPList.get(position).getProject().get(grade)
						.getServices() != null) {
			for (OrderServicesBean service : realPList.get(position)
					.getProject().get(grade).getServices()) {

				if (service.getProjectID() == serviceId
						&& service.getParts() != null) {
					for (Parts p : service.getParts()) {
						if (p.getPartsID() == partId) {
							return p;
						}
					}
				}
			}
		}
		return null;
	}
 
	/**
	 * 获取保养项目列表
	 * 
	 * @param url
	 */
	private void getMaintainInfo(String url, int id, String projectIDs,
			String year, int areaID, String params) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// A null result is treated as a failed request and only shows a toast.
						if (result == null) {
							Toast.makeText(FirstOrderServicesActivity.this,
									"网络不稳定!", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject object = new JSONObject(result);
							// The body field holds a JSON array of project beans that Gson reads
							// through a TypeToken.
							String body = object.getString("body");
							Gson gson = new Gson();
							// 运用token
							Type type = new TypeToken<List<OrderProjectBean>>() {
							}.getType();
							List<OrderProjectBean> templist = gson.fromJson(
									body, type);
							if (templist != null) {
								// Beans are appended, not replaced, so each call adds to what is
								// already in mList.
								mList.addAll(templist);
							}
							doProjectTogeter(mList);
							adapter.notifyDataSetChanged();
							// getUmengInfo has to run first because umengClick12_13 reads the
							// builders that it creates.
							getUmengInfo();
							UmengClick.umengClick12_13(12, projects.toString(), proPackages.toString(), amounts.toString(), oems.toString(), FirstOrderServicesActivity.this);
						} catch (Exception e) {
							Toast.makeText(FirstOrderServicesActivity.this,
									"网络不稳定!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				});

		if (MainApp.userid == 0) {
			httpRequest.postForString(url, new String[] { "autoModelID",
					"projectIDs", "year", "areaID", "params" }, new String[] {
					id + "", projectIDs, year, areaID + "", params }, true);
		} else {
			httpRequest.postForString(url, new String[] { "userAutoModelID",
					"projectIDs", "year", "areaID", "params" }, new String[] {
					id + "", projectIDs, year, areaID + "", params }, true);
		}
	}

	/**
	 * 数据整理
	 * 
	 * @param ppList
	 */
	private void doProjectTogeter(List<OrderProjectBean> ppList) {
		// Only grade 1 and grade 2 beans are kept; every other grade is dropped before grouping.
		List<OrderProjectBean> pList = new ArrayList<OrderProjectBean>();
		for (OrderProjectBean opb : ppList) {
			if (opb.getGrade() == 1 || opb.getGrade() == 2) {
				pList.add(opb);
			}
		}
		for (OrderProjectBean bean : pList) {
			bean.SetIsOEM();

			if (bean.getServices() != null) {
				for (OrderServicesBean service : bean.getServices()) {

					if (service.getParts() != null) {
						for (Parts p : service.getParts()) {
							// Each part receives its service's name and ID, which onChangeBrand
							// later sends to ChangeBrandActivity.
							p.setServiceName(service.getProjectName());
							p.setServiceId(service.getProjectID());

							// When isParts is 1, a part without multiple brands gets per-brand
							// lists and a show item from getOEMBrand and getShowItem. A part with
							// multiple brands gets the first OEM's items sorted by price, so the
							// cheapest one is shown. When isParts is 0, the part gets the single
							// OEM's items sorted by orderBy. Parts with any other isParts value
							// get no show item.
							if (p.getIsParts() == 1) {
								if (!p.isMoreBrand()) {
									p.setSelecItems(getOEMBrand(p));
									p.setShowitem(getShowItem(p));
								} else {
									List<CarParts> cpList = getOemMoreBrandItemLists(p);
									p.setSelectCarPartsList(cpList);
									// 默认展示
									if (cpList.size() > 0) {
										p.setShowitem(cpList.get(0));
									}
								}
							} else if (p.getIsParts() == 0) {
								List<CarParts> cpList = getSingleOemItemLists(p);
								p.setSelectCarPartsList(cpList);
								// 默认展示
								if (cpList.size() > 0) {
									p.setShowitem(cpList.get(0));
								}
							}

						}
					}
				}
			}
		}

		// This collects the distinct project IDs in first-seen order, so realPList keeps the
		// server's project order.
		List<Integer> productIdList = new ArrayList<Integer>();
		for (OrderProjectBean bean : pList) {
			if (!productIdList.contains(Integer.valueOf(bean.getProjectID()))&&(bean.getGrade()==1||bean.getGrade()==2)) {
				productIdList.add(Integer.valueOf(bean.getProjectID()));
			}
		}

		for (Integer id : productIdList) {
			List<OrderProjectBean> tempList = new ArrayList<OrderProjectBean>();
			map.put(id, tempList);
		}

		// Every bean in pList finds a list here because the previous loop created one for each ID.
		for (OrderProjectBean bean : pList) {
			map.get(Integer.valueOf(bean.getProjectID())).add(bean);
		}

		for (Integer id : productIdList) {
			List<OrderProjectBean> ptList = new ArrayList<OrderProjectBean>();
			if (map.get(id) != null) {
				ptList.addAll((map.get(id)));

				ProjectServicesRealBean pBean = new ProjectServicesRealBean();
				pBean.setProjectID(id);

				// Sorting by grade puts grade 1 at index 0 and grade 2 at index 1 whenever both
				// are present.
				Collections.sort(ptList, new GradeComparator());
				pBean.setProject(ptList);
				// For example, project 7 with beans of grade 1 and 2 becomes a grade-3 entry,
				// while a project with only a grade-2 bean becomes grade 2. A list of three or
				// more beans leaves the entry's grade unset.
				if (ptList.size() == 2) {
					pBean.setGrade(3);
				} else if (ptList.size() == 1) {
					if (ptList.get(0).getGrade() == 1) {
						pBean.setGrade(1);
					} else {
						pBean.setGrade(2);
					}
				}

				realPList.add(pBean);

			}
		}
		totalpeice = 0.0;
		for (ProjectServicesRealBean pb : realPList) {
			totalpeice = totalpeice
					+ pb.getProject().get(pb.getSelctLeft()).getProjectPrices();
		}
		tv_price.setText("￥" + totalpeice);
	}

	/*** 根据grade排序 **/
	class GradeComparator implements Comparator {
		/**
		 * Orders project beans by ascending grade; the raw Comparator casts each argument, so it
		 * only works on OrderProjectBean lists.
		 */
		public int compare(Object obj1, Object obj2) {
			OrderProjectBean u1 = (OrderProjectBean) obj1;
			OrderProjectBean u2 = (OrderProjectBean) obj2;
			return u1.getGrade() < u2.getGrade() ? -1
					: (u1.getGrade() > u2.getGrade() ? 1 : 0);
		}
	}

	class OrderByComparator implements Comparator {
		/**
		 * Orders part items by ascending orderBy, and ties keep their input order because
		 * Collections.sort is stable.
		 */
		public int compare(Object obj1, Object obj2) {
			CarParts u1 = (CarParts) obj1;
			CarParts u2 = (CarParts) obj2;
			return u1.getOrderBy() < u2.getOrderBy() ? -1 : (u1.getOrderBy() > u2
					.getOrderBy() ? 1 : 0);
		}
	}

	class PricesComparator implements Comparator {
		/**
		 * Orders part items by ascending sales price, so index 0 is the cheapest item after
		 * sorting.
		 */
		public int compare(Object obj1, Object obj2) {
			CarParts u1 = (CarParts) obj1;
			CarParts u2 = (CarParts) obj2;
			return u1.getSalesPrice() < u2.getSalesPrice() ? -1 : (u1
					.getSalesPrice() > u2.getSalesPrice() ? 1 : 0);
		}
	}

	/**
	 * 取得单品牌多规格数据
	 * 
	 * @param parts
	 * @return
	 */
	private List<CarParts> getSingleOemItemLists(Parts parts) {
		List<CarParts> itemList = new ArrayList<CarParts>();
		// Items are returned only when exactly one OEM exists; with zero or several OEMs the list
		// is empty, and the caller then sets no show item.
		if (parts != null && parts.getOEMList() != null
				&& parts.getOEMList().size() == 1) {

			OEM oem = parts.getOEMList().get(0);
			oem.setOemIdToItem();
			if (oem.getItems() != null) {

				itemList.addAll(oem.getItems());
				Collections.sort(itemList, new OrderByComparator());
			}
		}
		return itemList;
	}

	/**
	 * 取得多品牌单规格数据（只取第一个有规格的OEM）
	 * 
	 * @param parts
	 * @return
	 */
	private List<CarParts> getOemMoreBrandItemLists(Parts parts) {
		List<CarParts> itemList = new ArrayList<CarParts>();
		if (parts != null && parts.getOEMList() != null) {
			// The loop stops at the first OEM whose items are non-null, even when that list is
			// empty, and every later OEM is ignored.
			for (OEM oem : parts.getOEMList()) {
				oem.setOemIdToItem();
				if (oem.getItems() != null) {
					itemList.addAll(oem.getItems());
					Collections.sort(itemList, new PricesComparator());
					break;
				}
			}
		}

		return itemList;
	}

	/**
	 * 取得showitem
	 * 
	 * @param parts
	 * @return
	 */
	private CarParts getShowItem(Parts parts) {
		CarParts item = null;
		// Each brand's first item is its lowest orderBy entry, because getBrand type 1 sorted it
		// that way. The lowest orderBy among those first items is returned, and null is returned
		// when there are no brands.
		if (parts.getSelecItems() != null && parts.getSelecItems().size() > 0) {

			ArrayList<CarParts> cpList = new ArrayList<CarParts>();
			for (int i = 0; i < parts.getSelecItems().size(); i++) {
				BrandBean bb = parts.getSelecItems().get(i);
				CarParts cp = bb.getItemList().get(0);
				cpList.add(cp);
			}
			Collections.sort(cpList, new OrderByComparator());
			item = cpList.get(0);
		}

		return item;
	}

	/**
	 * 品牌集合
	 * 
	 * @param part
	 * @return
	 */
	private ArrayList<BrandBean> getOEMBrand(Parts part) {
		// The first pass keeps the cheapest item of each brand within each OEM, and the second
		// regroups those winners by brand across all OEMs, ordered by orderBy. For example, if OEM
		// A has brand 5 items at 80 and 60 and OEM B has one at 70, the result is brand 5 with
		// [60, 70] in orderBy order. The method returns null when the OEM list is null.
		List<CarParts> list = null;
		ArrayList<BrandBean> bList = null;
		ArrayList<List<BrandBean>> tempList = new ArrayList<List<BrandBean>>();
		if (part.getOemList() != null) {
			for (OEM oem : part.getOemList()) {
				oem.setOemIdToItem();
				// 同一OEM品牌多规格取一个
				if (oem.getItems() != null) {
					List<BrandBean> btList = getBrand(oem.getItems(), 0);
					if (btList != null) {
						tempList.add(btList);
					}
				}
			}
			list = new ArrayList<CarParts>();
			for (int i = 0; i < tempList.size(); i++) {
				List<BrandBean> brandList = tempList.get(i);
				for (int j = 0; j < brandList.size(); j++) {
					list.add(brandList.get(j).getItem());
				}
			}
			bList = getBrand(list, 1);
		}
		return bList;

	}

	/**
	 * 
	 * @param list
	 * @param type
	 *            0 最低价格 1 全部规格
	 * @return
	 */
	private ArrayList<BrandBean> getBrand(List<CarParts> list, int type) {

		// Items are grouped by brandID, and brands are kept in the order they first appear in the
		// input list.
		HashMap<Integer, List<CarParts>> mapBrand = new HashMap<Integer, List<CarParts>>();
		ArrayList<BrandBean> brandItemList = new ArrayList<BrandBean>();
		List<Integer> brandIdList = new ArrayList<Integer>();

		for (CarParts bean : list) {
			if (!brandIdList.contains(Integer.valueOf(bean.getBrandID()))) {
				brandIdList.add(Integer.valueOf(bean.getBrandID()));
			}
		}

		for (Integer id : brandIdList) {
			List<CarParts> tempList = new ArrayList<CarParts>();
			mapBrand.put(id, tempList);
		}

		for (CarParts bean : list) {
			mapBrand.get(Integer.valueOf(bean.getBrandID())).add(bean);
		}

		for (Integer brandId : brandIdList) {
			ArrayList<CarParts> btList = new ArrayList<CarParts>();
			if (mapBrand.get(brandId) != null) {
				btList.addAll((mapBrand.get(brandId)));
				BrandBean bean = new BrandBean();
				// Type 0 keeps only the cheapest item per brand; any other type keeps all of the
				// brand's items sorted by orderBy.
				if (type == 0) {
					Collections.sort(btList, new PricesComparator());
					// btList is never empty here because every listed brand ID came from at least
					// one item.
					bean.setItem(btList.get(0));
				} else {
					Collections.sort(btList, new OrderByComparator());
					bean.setItemList(btList);
				}
				bean.setBrandID(brandId);
				brandItemList.add(bean);
			}
		}

		return brandItemList;

	}

	@Override
	public void onChangeProce() {
		totalpeice = 0.0;
		for (ProjectServicesRealBean pb : realPList) {
			totalpeice = totalpeice
					+ pb.getProject().get(pb.getSelctLeft()).getProjectPrices();
		}
		tv_price.setText("￥" + totalpeice);

	}
	
	
	/**
	 * 提交进行下一步
	 * @return
	 */
	private String getProjectInfo() {

		BookTimeServicesListBean bookBean = new BookTimeServicesListBean();

		List<BookTimeBean> list = new ArrayList<BookTimeBean>();
		for (ProjectServicesRealBean pb : realPList) {
			// Entries for which isCanSelect returns true cannot be served and are left out of the
			// payload.
			if (!pb.isCanSelect()) {
				BookTimeBean bean = new BookTimeBean();

				OrderProjectBean project = pb.getProject()
						.get(pb.getSelctLeft());
				// The value isOEM reports is copied into the bean before it is serialized.
				project.setOEM(project.isOEM());
				bean.setProjectID(project.getProjectID());
				bean.setProjectName(project.getProjectName());
				bean.setServicePrice(project.getServicePrice());
				// For a grade-3 entry, the sorted index plus one gives the chosen grade, so
				// selctLeft 1 is sent as grade 2.
				if (pb.getGrade() == 3) {
					bean.setGrade(pb.getSelctLeft() + 1);
				} else {
					bean.setGrade(pb.getGrade());
				}

				bean.setAutoModelName(project.getAutoModelName());
				String pnames = project.getPartsName();

				if (!TextUtils.isEmpty(pnames) && pnames.length() > 0) {
					// The last character of the parts-name string is dropped before it is stored.
					bean.setParts(pnames.substring(0, pnames.length() - 1));
				}

				// The parts amount is the project price minus the service price; for example, 300
				// minus 100 gives 200.
				bean.setSuitAmount(project.getProjectPrices()
						- project.getServicePrice());

				bean.setProject(pb.getProjectParams());
				bean.setOrderServices(pb.getBrandListInService());
				list.add(bean);
			}

		}
		bookBean.setService(list);
		Gson gson = new Gson();
		// 运用token
		Type type = new TypeToken<BookTimeServicesListBean>() {
		}.getType();
		// The JSON string becomes the info extra read by SecondOrderServicesActivity.
		String projectInfo = gson.toJson(bookBean);

		Log.d("orderdebug", "-------进入预约服务网点-------->" + projectInfo);
		return projectInfo;
	}

	private void getCancelProject() {
		// setCancelProject runs on every entry first, so isCanSelect reflects the parts cancelled
		// so far.
		for (ProjectServicesRealBean pb : realPList) {
			pb.setCancelProject();
		}
		// With one entry, the screen moves on only if that entry can be served; otherwise it shows
		// a toast.
		if (realPList.size() == 1) {
			if (!realPList.get(0).isCanSelect()) {
				Intent intent = new Intent(this,
						SecondOrderServicesActivity.class);
				intent.putExtra("info", getProjectInfo());
				double payPrice = 0.0;
				for (ProjectServicesRealBean pb : realPList) {
					if (!pb.isCanSelect()) {
						payPrice = payPrice
								+ pb.getProject().get(pb.getSelctLeft())
										.getProjectPrices();
					}
				}
				intent.putExtra("totalpeice", payPrice);
				intent.putExtra("paramskv", paramskv);
				startActivity(intent);
				getUmengInfo();
				UmengClick.umengClick12_13(12, projects.toString(), proPackages.toString(), amounts.toString(), oems.toString(), FirstOrderServicesActivity.this);
			
				
			} else {
				Toast.makeText(this,
						"暂无相关配件，无法提供服务！", Toast.LENGTH_SHORT).show();
			}
		} else if (realPList.size() > 1) {
			// The names of entries that cannot be served are joined in brackets for the
			// confirmation dialog.
			StringBuilder sb = new StringBuilder();
			for (ProjectServicesRealBean pb : realPList) {
				if (pb.isCanSelect()) {
					OrderProjectBean project = pb.getProject().get(
							pb.getSelctLeft());
					sb.append("[").append(project.getProjectName()).append("]");
				}
			}
			if (sb.length() > 0) {
				dialog = new AlertDialog.Builder(this)
						.setMessage(sb.toString() + "中存在相关配件，无法提供服务！"
								+ "是否继续其他保养项目？")
						.setPositiveButton("继续",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Choosing to continue sends only the servable entries,
										// and their price sum becomes the total.
										double payPrice = 0.0;
										int count = 0;
										for (ProjectServicesRealBean pb : realPList) {
											if (!pb.isCanSelect()) {
												count = count + 1;
												payPrice = payPrice
														+ pb.getProject()
																.get(pb.getSelctLeft())
																.getProjectPrices();
											}
										}

										if (count == 0) {
											Toast.makeText(
													FirstOrderServicesActivity.this,
													"暂无相关配件，无法提供服务!",
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										} else {

											Intent intent = new Intent(
													FirstOrderServicesActivity.this,
													SecondOrderServicesActivity.class);
											intent.putExtra("info",
													getProjectInfo());
											intent.putExtra("totalpeice",
													payPrice);
											intent.putExtra("paramskv",
													paramskv);
											startActivity(intent);
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			} else {
				// When no entry is blocked, the screen moves on directly with the sum over all
				// servable entries.
				double payPrice = 0.0;
				int count = 0;
				for (ProjectServicesRealBean pb : realPList) {
					if (!pb.isCanSelect()) {
						count = count + 1;
						payPrice = payPrice
								+ pb.getProject().get(pb.getSelctLeft())
										.getProjectPrices();
					}
				}

				if (count == 0) {
					Toast.makeText(this, "暂无相关配件，无法提供服务!",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {

					Intent intent = new Intent(this,
							SecondOrderServicesActivity.class);
					intent.putExtra("info", getProjectInfo());
					intent.putExtra("totalpeice", payPrice);
					intent.putExtra("paramskv", paramskv);
					getUmengInfo();
					UmengClick.umengClick12_13(12, projects.toString(), proPackages.toString(), amounts.toString(), oems.toString(), FirstOrderServicesActivity.this);
					startActivity(intent);
				}

			}
		}
	}
	
	
	private void getUmengInfo(){
		 // The builders are recreated on every call, so each event carries only the current
		 // selection.
		 projects = new StringBuilder();
		 proPackages = new StringBuilder();
		 amounts = new StringBuilder();
		 oems = new StringBuilder();
	     for(ProjectServicesRealBean bean:realPList){
	    	 // Grade 2 gets its own label; grade 1 and any other grade, including 3, get the
	    	 // grade-1 label.
	    	 if(bean.getGrade()==1){
	    		 proPackages.append("原厂套餐").append(",");
	    	 }else if(bean.getGrade()==2){
	    		 proPackages.append("升级套餐").append(",");
	    	 }else{
	    		 proPackages.append("原厂套餐").append(",");
	    	 }
	    	 // Entries with an empty project list add only a package label, so the four strings
	    	 // can hold different numbers of values.
	    	 if (bean.getProject()!=null && bean.getProject().size()>0 &&bean.getProject().get(0)!=null) {
	    		 projects.append(bean.getProject().get(bean.getSelctLeft()).getProjectName()).append(",");
	    		 amounts.append(bean.getProject().get(bean.getSelctLeft()).getProjectPrices()).append(",");
	    		 // isOEM on the selected project chooses between the two parameter labels.
	    		 if(bean.getProject().get(bean.getSelctLeft()).isOEM()){
	    			 oems.append("多参数").append(",");
	    		 }else{
	    			 oems.append("单参数").append(",");
	    		 }
	    	 }
	    	 
	     }
	}

}
