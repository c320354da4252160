/*
 * Lets the user pick maintenance projects from three categories and passes the chosen IDs on to
 * the next ordering step. On creation it requests all three category lists at once, and each
 * response fills its own list field. Only the first category is pushed straight into the grid
 * adapter; the radio group swaps the adapter's list when a tab is chosen. Selection flags live on
 * the ProjectBean items in the three lists, and getSelectIDs reads them across all of them. Both
 * the manual link and the confirm button first require a car model and send the user to brand
 * selection otherwise. After that check, confirm asks the server which parameters the chosen
 * projects need, and the reply decides the next screen.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.SelectProjectGridAdapter;
import com.mc.bean.ParamKey;
import com.mc.bean.ProjectBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：选择保养项目
 */
public class SelectProjectActivity extends Activity implements View.OnClickListener{
	/**
	 * The single grid adapter; its list is replaced whenever a category tab is checked or the
	 * first category's response arrives.
	 */
	private SelectProjectGridAdapter adapter;
	
	private ImageView main_left;
	private TextView main_title;
	
	private TextView tv_show;//查看保养手册
	
	private TextView tv_count;//已选项目数量
	private RadioGroup rg_project;//普通保养，精修保养,增加保养
	private GridView gv_project;
	private Button bt_sure;//确定
	
	/**
	 * Refilled in place (clear then addAll) by getProject responses. Switching tabs does not
	 * replace these lists, so selection flags set on their items remain for getSelectIDs.
	 */
	private List<ProjectBean> projectNormalList=new ArrayList<ProjectBean>();//普通保养项目
	private List<ProjectBean> projectModifylList=new ArrayList<ProjectBean>();//精修保养项目
	private List<ProjectBean> projectDepthlList=new ArrayList<ProjectBean>();//增加保养项目
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_project_layout);
		MainApp.theApp.payACList.add(this);
		initView();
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
		UmengClick.umengClick9_11(9, this);//保养页保养流程埋点
		
		// Runs on every resume, so a model changed elsewhere shows up after returning. A logged-in
		// user (userid > 0) sees the account's model name. A guest sees the tourist car's brand,
		// model and StaticMember.autoModelyear, or a placeholder when the model name is empty.
		if(MainApp.userid>0){
			tv_show.setText("查看["+MainApp.theApp.mLoginUtils.getUserAutoModelName()+"] 保养手册");
		}else{
			if(TextUtils.isEmpty(MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName())){
				tv_show.setText("查看[暂无默认车型] 保养手册");
			}else{
				tv_show.setText("查看["+MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName()+StaticMember.autoModelyear+ "] 保养手册");
			}
		}
	}

	private void initView() {
		main_left=(ImageView)findViewById(R.id.main_left);
		main_left.setOnClickListener(this);
		main_title=(TextView)findViewById(R.id.main_title);
		main_title.setText("选择保养项目");
		
		tv_show=(TextView)findViewById(R.id.tv_show);
		tv_show.setOnClickListener(this);
		
		tv_count=(TextView)findViewById(R.id.tv_count);
		
		rg_project=(RadioGroup)findViewById(R.id.rg_project);
		// Tabs only swap which of the three lists the adapter shows and make no request. A
		// category whose response has not arrived yet is still the empty list created at field
		// initialisation.
		rg_project.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_project1://普通保养
					adapter.setmList(projectNormalList);
					adapter.notifyDataSetChanged();
					break;
				case R.id.rb_project2://精修小保养
					adapter.setmList(projectModifylList);
					adapter.notifyDataSetChanged();
					break;
				case R.id.rb_project3://增加保养
					adapter.setmList(projectDepthlList);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
		
		bt_sure=(Button)findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		
		gv_project=(GridView)findViewById(R.id.gv_project);
		// This activity never writes tv_count itself; it is handed to the adapter.
		adapter=new SelectProjectGridAdapter(this, tv_count);
		gv_project.setAdapter(adapter);
		
		// Three independent requests, one per category. The order in which they finish does not
		// matter, because each response writes only its own list.
		getProject(1);//普通保养
		getProject(2);//精修保养
		getProject(3);//增加保养
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show:
			//没有车型，进入选择品牌
			if(MainApp.userid>0){
				if(StaticMember.userautoModelID==0){
					Intent intent = new Intent();
					intent.setClass(this, SelectCarBrandActivity.class);
					intent.putExtra("from", 1);
					intent.putExtra("title", "选择品牌");
					startActivity(intent);
					return;
				}
			}else{
				if(StaticMember.autoModelID<=0){
					Intent intent = new Intent();
					intent.setClass(this, SelectCarBrandActivity.class);
					intent.putExtra("from", 1);
					intent.putExtra("title", "选择品牌");
					startActivity(intent);
					return;
				}
			}
			
			UmengClick.umengClick9_11(11, this);//保养手册埋点
			Intent intent = new Intent(SelectProjectActivity.this, WebViewActivity.class);
			intent.putExtra("title", "保养手册");
			// The manual page is keyed by userautoid, which carries the account's model ID for
			// logged-in users and the guest's autoModelID otherwise.
			if(MainApp.userid>0){
				intent.putExtra("url", "http://wx.carcare.example/webview/maintenanceManual.html?userautoid="+StaticMember.userautoModelID);
			}else {
				intent.putExtra("url", "http://wx.carcare.example/webview/maintenanceManual.html?userautoid="+StaticMember.autoModelID);
			}
			startActivity(intent);
			break;
		case R.id.bt_sure://确定
			// null means no project is selected in any of the three categories.
			String ids=getSelectIDs();
			if(ids==null){
				Toast.makeText(this, "您还未选择保养项目!", Toast.LENGTH_SHORT).show();
			}else {
				//没有车型，进入选择品牌
				if(MainApp.userid>0){
					if(StaticMember.userautoModelID==0){
						Intent intent1 = new Intent();
						intent1.setClass(this, SelectCarBrandActivity.class);
						intent1.putExtra("from", 1);
						intent1.putExtra("title", "选择品牌");
						startActivity(intent1);
						return;
					}
				}else{
					if(StaticMember.autoModelID<=0){
						Intent intent1 = new Intent();
						intent1.setClass(this, SelectCarBrandActivity.class);
						intent1.putExtra("from", 1);
						intent1.putExtra("title", "选择品牌");
						startActivity(intent1);
						return;
					}
				}
				
				UmengClick.umengClick10(10, ids, "成功进入下一步", this);//保养页保养流程埋点――点击了哪个项目10
				// The next screen is chosen from the server's reply inside getmaintainsparams.
				getmaintainsparams(ids);
			}
			break;
		case R.id.main_left:
			finish();
			break;
		}
	}

	/**
	 * 获取保养项目
	 * @param proType 保养项目类型
	 */
	private void getProject(final int proType){
		HttpRequest httpRequest=new HttpRequest(SelectProjectActivity.this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				// A null result is reported as a network problem, and this category's list keeps
				// its previous contents.
				if(result==null){
					Toast.makeText(SelectProjectActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject jsonObject=new JSONObject(result);
						String body=jsonObject.getString("body");
						// An empty body or a literal empty JSON array leaves the list unchanged
						// rather than clearing it.
						if(! TextUtils.isEmpty(body) && !"[]".equals(body)){
							Gson gson=new Gson();
							Type type = new TypeToken<List<ProjectBean>>() {}.getType();
							List<ProjectBean> templist=gson.fromJson(body, type);
							if(templist!=null){
								// Only category 1 is set on the adapter here. Categories 2 and 3
								// reach the grid only when their tab is checked, through the
								// listener in initView.
								if(proType==1){
									projectNormalList.clear();
									projectNormalList.addAll(templist);

									adapter.setmList(projectNormalList);
									adapter.notifyDataSetChanged();
								}else if(proType==2){
									projectModifylList.clear();
									projectModifylList.addAll(templist);
								}else if(proType==3){
									projectDepthlList.clear();
									projectDepthlList.addAll(templist);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		//0_1/service/project/getproject.ashx?projectType=1
		String url=AppDefs.getPostURL(AppDefs.GETPROJECT, "projectType="+proType);
		// projectType goes both into the URL built by getPostURL and into the posted fields.
		httpRequest.postForString(url, new String[]{"projectType"}, new String[]{proType+""}, true);
	}
	
	/**
	 * Walks all three lists, not only the visible tab, and appends each selected projectID
	 * followed by a comma. Example: selected IDs 1 and 4 in the normal list and 5 in the depth
	 * list build "1,4,5,", and cutting the last character gives "1,4,5".
	 */
	private String getSelectIDs(){
		StringBuilder sb=new StringBuilder();
		
		for(ProjectBean bean:projectNormalList){
			if(bean.isSelect()){
				sb.append(bean.getProjectID()).append(",");
			}
		}
		for(ProjectBean bean:projectModifylList){
			if(bean.isSelect()){
				sb.append(bean.getProjectID()).append(",");
			}
		}
		for(ProjectBean bean:projectDepthlList){
			if(bean.isSelect()){
				sb.append(bean.getProjectID()).append(",");
			}
		}
		
		// An empty builder means nothing was selected, and this is reported as null rather than an
		// empty string.
		if(sb.length()>0){
			return sb.substring(0, sb.length()-1).toString(); 
		}else {
			return null;
		}
	}
	
	/**
	 * 获取保养项目参数设置
	 * @param projectids 可以为多个id,以逗号分割，比如：1,4,5
	 */
	private void getmaintainsparams(final String projectids){
		HttpRequest httpRequest=new HttpRequest(SelectProjectActivity.this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if(result==null){
					Toast.makeText(SelectProjectActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject jsonObject=new JSONObject(result);
						// The raw body string is parsed here and also forwarded unchanged to
						// whichever screen opens next.
						String params=jsonObject.getString("body");
						
						Gson gson=new Gson();
						Type type = new TypeToken<List<ParamKey>>() {}.getType();
						List<ParamKey> paramList=gson.fromJson(params, type);
						// With no parameters (null or empty list), the flow skips the parameter
						// screen and opens FirstOrderServicesActivity, passing the body under
						// paramskv. Otherwise SelectAntifreezeOrTransmissionActivity receives it
						// under params. Both screens get the comma-joined ids.
						if(paramList==null || paramList.size()<=0){
							Intent intentSel = new Intent(SelectProjectActivity.this, FirstOrderServicesActivity.class);
							intentSel.putExtra("ids", projectids);
							intentSel.putExtra("paramskv", params);

							startActivity(intentSel);
						}else {
							Intent intentSel = new Intent(SelectProjectActivity.this, SelectAntifreezeOrTransmissionActivity.class);
							intentSel.putExtra("params", params);
							intentSel.putExtra("ids", projectids);

							startActivity(intentSel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		//0_1/service/maintain/getmaintainparams.ashx?autoModelID=2017&projectIDs=1,4,5
		String[] key;
		String[] value;
		// A userid of 0 is treated as a guest, so the request uses autoModelID and autoModelyear.
		// Any other userid uses the account's userAutoModelID and userautoModelyear.
		if(MainApp.userid==0){
			key=new String[]{"autoModelID","projectIDs","year"};
			value=new String[]{StaticMember.autoModelID+"",projectids,StaticMember.autoModelyear};
		}else {
			key=new String[]{"userAutoModelID","projectIDs","year"};
			value=new String[]{StaticMember.userautoModelID+"",projectids,StaticMember.userautoModelyear};
		}
		// The same key/value pairs go into the URL query and the post body.
		String url=AppDefs.getPostURL(AppDefs.GETMAINTAINPARAMS, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
}
