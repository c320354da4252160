/*
 * Shows car brands grouped under first-letter headers in a pinned-header list, with a side letter
 * bar that jumps to a section. The "from" extra picks both the data source and what a tap does.
 * With 1 or 3 all brands are loaded; with 2 only the brands that the given station can service are
 * loaded. A tap with 1 opens series selection, with 2 opens a web page of car details, and with 3
 * broadcasts the chosen brand ID and closes. The network callbacks refill mList in place, the same
 * list the adapter was built on, and then notify it.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.CarModelSectionedAdapter;
import com.mc.bean.AutoBrandEntity;
import com.mc.bean.CarBrandListBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.mc.view.PinnedHeaderListView.PinnedHeaderListView;
import com.mc.view.PinnedHeaderListView.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarBrandActivity extends Activity implements View.OnClickListener{
	private PinnedHeaderListView listView;
	private SideBar sideBar;
	private TextView dialog,tv_all_brand;
	private View v_line;
	private ImageView main_left;
	private TextView  main_title;
	private String title;
	/**
	 * Mode switch read from the intent: 1 series selection, 2 serviceable brands, 3 return the
	 * brand by broadcast; it defaults to 0.
	 */
	private int from;
	/**
	 * Shared with sectionedAdapter, so it must be changed in place, never reassigned.
	 */
	private List<CarBrandListBean> mList=new ArrayList<CarBrandListBean>();
	private CarModelSectionedAdapter sectionedAdapter;
	private String stationID; //服务点ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_car_brand_layout);
		MainApp.selectCarACList.add(this);
		title=getIntent().getStringExtra("title");
		from=getIntent().getIntExtra("from", 0);
		stationID=getIntent().getStringExtra("stationid");
		initTopBar();
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// Maps the touched letter to the list position of its section; -1 means no
						// section starts with that letter, so the list does not move.
						int position = sectionedAdapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							listView.setSelectionFromTop(position, 0);
						}
					}
				});
		listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		// The adapter is given the list while it is still empty; the network callbacks fill it
		// later.
		sectionedAdapter = new CarModelSectionedAdapter(mList,from);
		listView.setAdapter(sectionedAdapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section,
					int position, long id) {
				// section selects the letter group and position selects the brand inside it.
				if(from==1){//选择车系
					Intent intent=new Intent(SelectCarBrandActivity.this,SelectCarSeriesActivity.class);
					intent.putExtra("autoBrandID", mList.get(section).getBrandList().get(position).getAutoBrandID());
					intent.putExtra("autoBrandName", mList.get(section).getBrandList().get(position).getAutoBrandName());
					intent.putExtra("from", from);
					startActivity(intent);
				}else if(from==2){  //可服务车辆
					Intent intent=new Intent(SelectCarBrandActivity.this,WebViewActivity.class);
					intent.putExtra("title", "可服务车型详情");
					intent.putExtra("from", 8);			
					intent.putExtra("autobrandid", mList.get(section).getBrandList().get(position).getAutoBrandID()+"");
					intent.putExtra("url", "http://wx.carcare.example/webview/carDetail.html");
					// The station ID arrives as a string and is passed on as an int.
					intent.putExtra("stationid", Integer.parseInt(stationID));
					startActivity(intent);
				}else if(from==3){//发送广播返回所选品牌
					// Sends the brand ID to whichever receiver listens for this action, then
					// closes.
					Intent broadcast=new Intent("com.mc.getautomodelid");
					broadcast.putExtra("autoBrandID",mList.get(section).getBrandList().get(position).getAutoBrandID());
					sendBroadcast(broadcast);
					SelectCarBrandActivity.this.finish();
				}
			}
			
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section,
					long id) {
			}
		});
		// Modes 1 and 3 request every brand, passing the screen width; mode 2 requests the
		// station's brands. Any other value makes no request and leaves the list empty.
		if(from==1||from==3){
			String url=AppDefs.getPostURL(AppDefs.GETAUTOBRAND, "width="+MainApp.width);
		 	getCarBrand(url);
		}if(from==2){
			getServiceCarBrand(stationID);
		}
		
		tv_all_brand=(TextView) findViewById(R.id.tv_all_brand);
		tv_all_brand.setOnClickListener(this);
		
		v_line=findViewById(R.id.v_line);
		// The "all brands" entry and its divider appear only in mode 3.
		if(from==3){
			tv_all_brand.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		}else{
			tv_all_brand.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent tracks when this page is shown.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UmengClick.umengClick44_45_46_47(44, this);
	}
	private void initTopBar() 
	{		
		main_left = (ImageView) findViewById(R.id.main_left);		
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText(title);
		main_left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.tv_all_brand:
			if(from==3){
				Intent broadcast=new Intent("com.mc.getautomodelid");
				// Sends the same action as a brand pick, but with automodelid set to 0 instead of
				// a brand ID.
				broadcast.putExtra("automodelid",0);
				sendBroadcast(broadcast);
				SelectCarBrandActivity.this.finish();
			}
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//获取汽车品牌列表
	private void getCarBrand(String url){
		HttpRequest httpRequest=new HttpRequest(this,  new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if(result ==null){
					Toast.makeText(SelectCarBrandActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					String body = new JSONObject(result).getString("body");
					// An empty or "[]" body leaves the current list as it is; otherwise Gson maps
					// the body straight onto the section beans.
					if(!TextUtils.isEmpty(body)&&!"[]".equals(body)){
						Gson gson = new Gson();
						Type type = new TypeToken<List<CarBrandListBean>>(){}.getType();
						List<CarBrandListBean> templist = gson.fromJson(body,type);
						if(templist != null){
							mList.clear();
							mList.addAll(templist);
							sectionedAdapter.notifyDataSetChanged();
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		httpRequest.postForString(url, new String[]{}, new String[]{}, true);
	}
    //可服务车型
	private void getServiceCarBrand(String stationID){
		HttpRequest httpRequest=new HttpRequest(this,  new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if(result ==null){
					Toast.makeText(SelectCarBrandActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					String body = new JSONObject(result).getString("body");
					// In this path mList is cleared only after the body passes this check, so an
					// empty reply keeps the old list.
					if(TextUtils.isEmpty(body)||"[]".equals(body)){
						return;
					}
					mList.clear();
					JSONArray ja = new JSONArray(body);
					// Each array element is one letter section with a "Letter" and an
					// "AutoBrandList". A section whose brand list is empty or "[]" is still added,
					// with no brands.
					for(int i=0;i<ja.length();i++){
						CarBrandListBean bean = new CarBrandListBean();
						JSONObject letterJson = ja.getJSONObject(i);
						bean.setFirstLetter(letterJson.getString("Letter"));
						List<AutoBrandEntity> list=new   ArrayList<AutoBrandEntity>();
						String carBrand = letterJson.getString("AutoBrandList");
						
						if(!TextUtils.isEmpty(carBrand)&&!"[]".equals(carBrand)){
							
							JSONArray carJa = new JSONArray(carBrand);
							for(int j=0;j<carJa.length();j++){
								AutoBrandEntity entity=new  AutoBrandEntity();
								JSONObject carjson = carJa.getJSONObject(j);
								entity.setAutoBrandID(carjson.getInt("AutoBrandID"));
								entity.setAutoBrandName(carjson.getString("AutoBrandName"));
								entity.setBrandImage(carjson.getString("BrandImage"));
								entity.setCount(carjson.getInt("count"));
								list.add(entity);
							}
						}
						bean.setBrandList(list);
						mList.add(bean);
					}
					// A single notify after all sections are built refreshes the list once.
					sectionedAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		String[] key={"stationID"};
		String[] value={stationID};
		// The station ID is put into the URL and also sent as the post's key and value.
		String url = AppDefs.getPostURL(AppDefs.GETCANSERVICEAUTOMODEL, URLString.getParams(key, value));
		httpRequest.postForString(url, key,value, true);
	}
}
