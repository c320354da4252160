/*
 * Shows one station's maintenance projects in three categories for browsing only; tapping an item
 * opens its detail page instead of selecting it. The station ID comes from the launching intent
 * and is sent with each of the three category requests made in initView, and each response fills
 * its own list field. The radio group swaps which list the adapter shows, and item clicks read
 * from whatever list the adapter currently holds. The confirm button opens the selectable
 * SelectProjectActivity, which loads its own project lists.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.SelectProjectGridNoCheckAdapter;
import com.mc.bean.ProjectBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：选择保养项目--按4S店查看，不可勾选
 */
public class SelectProjectNoCheckActivity extends Activity implements View.OnClickListener{
	private SelectProjectGridNoCheckAdapter adapter;
	
	private ImageView main_left;
	private TextView main_title;
	
	private RadioGroup rg_project;//普通保养，精修保养,增加保养
	private GridView gv_project;
	private Button bt_sure;//确定
	
	private List<ProjectBean> projectNormalList=new ArrayList<ProjectBean>();//普通保养项目
	private List<ProjectBean> projectModifylList=new ArrayList<ProjectBean>();//精修保养项目
	private List<ProjectBean> projectDepthlList=new ArrayList<ProjectBean>();//增加保养项目
	/**
	 * Read as a string from the stationid extra. It is sent as-is in requests and parsed to an int
	 * for the detail page.
	 */
	private String stationID;//4S店ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_project_nocheck_layout);
		stationID=getIntent().getStringExtra("stationid");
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
	}

	private void initView() {
		main_left=(ImageView)findViewById(R.id.main_left);
		main_left.setOnClickListener(this);
		main_title=(TextView)findViewById(R.id.main_title);
		main_title.setText("选择保养项目");
		
		rg_project=(RadioGroup)findViewById(R.id.rg_project);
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
		adapter=new SelectProjectGridNoCheckAdapter(this);
		gv_project.setAdapter(adapter);
		// position indexes the list the adapter currently shows, as set by the tab listener or the
		// category 1 response. A state of 0 marks a project not yet available and only shows a
		// toast.
		gv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(adapter.getmList().get(position).getState()==0){
					Toast.makeText(SelectProjectNoCheckActivity.this, "该项目尚未开通，敬请期待!", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(SelectProjectNoCheckActivity.this, WebViewActivity.class);
					intent.putExtra("title", "保养项目详情");
					intent.putExtra("from", 11);
					intent.putExtra("url", "http://wx.carcare.example/webview/projectDetail.html");
					// Integer.parseInt throws NumberFormatException when stationID is null or not
					// a decimal integer, so the launching intent must supply a numeric string.
					intent.putExtra("stationid", Integer.parseInt(stationID));
					intent.putExtra("proid", adapter.getmList().get(position).getProjectID());
					startActivity(intent);
				}
			}
		});
		
		getProject(1);//普通保养
		getProject(2);//精修保养
		getProject(3);//增加保养
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure://确定
			// Opens the selectable project screen. This activity is not finished, so going back
			// returns here.
			Intent intentNext = new Intent(SelectProjectNoCheckActivity.this, SelectProjectActivity.class);
			startActivity(intentNext);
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
		HttpRequest httpRequest=new HttpRequest(SelectProjectNoCheckActivity.this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				// A null result is reported as a network problem, and the category's list keeps
				// its previous contents.
				if(result==null){
					Toast.makeText(SelectProjectNoCheckActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject jsonObject=new JSONObject(result);
						String body=jsonObject.getString("body");
						// An empty body or a literal empty JSON array leaves the list as it was.
						if(! TextUtils.isEmpty(body) && !"[]".equals(body)){
							Gson gson=new Gson();
							Type type = new TypeToken<List<ProjectBean>>() {}.getType();
							List<ProjectBean> templist=gson.fromJson(body, type);
							if(templist!=null){
								if(proType==1){
									projectNormalList.clear();
									projectNormalList.addAll(templist);

									// Category 1 is shown only while its tab is still checked, so
									// a late reply does not replace the list of a tab the user has
									// switched to.
									if(rg_project.getCheckedRadioButtonId()==R.id.rb_project1){
										adapter.setmList(projectNormalList);
										adapter.notifyDataSetChanged();
									}
								}else if(proType==2){
									projectModifylList.clear();
									projectModifylList.addAll(templist);
									// Categories 2 and 3 do not set the adapter's list; they only
									// ask the grid to redraw whatever list it already holds.
									adapter.notifyDataSetChanged();
								}else if(proType==3){
									projectDepthlList.clear();
									projectDepthlList.addAll(templist);
									adapter.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Requests are keyed by station as well as category, unlike SelectProjectActivity, which
		// sends only projectType.
		String[] key=new String[]{"stationID","projectType"};
		String[] value=new String[]{stationID+"",proType+""};
		//0_1/service/station/getprojectlist.ashx?stationID=3&projectType=1
		String url=AppDefs.getPostURL(AppDefs.GETPROJECTLIST, URLString.getParams(key, value));
		// The same pairs go into the URL query and the post body.
		httpRequest.postForString(url, key, value, true);
	}
}
