/*
 * Shows every selectable service project as a list and hands the one the user taps back to the
 * caller. On creation it posts a request with no parameters. The "body" field of the reply is
 * parsed with Gson into EvaProjectSelect items, which replace the adapter's backing list. A tap
 * returns that item's project id as an RESULT_OK result and closes the screen, so callers must
 * start it for a result.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.AllProjectAdapter;
import com.mc.bean.EvaProjectSelect;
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
 * 评价全部项目
 */
public class AllEvaProjectsActivity extends Activity implements View.OnClickListener{
	private ImageView main_left;
	private TextView main_title;
	private ListView lv_services;// 全部服务项目列表
	/**
	 * Backing list owned by AllProjectAdapter; it is refilled in place so the adapter keeps the
	 * same reference.
	 */
	private List<EvaProjectSelect> mList = new ArrayList<EvaProjectSelect>();
	private AllProjectAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_all_services_layout);
		initTopBar();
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

	/**
	 * 绑定主题栏
	 */
	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("全部服务");
		main_left.setOnClickListener(this);
	}
	/**
	 * 初始化评价服务列表
	 */
	private void initView() {
		lv_services = (ListView)findViewById(R.id.lv_services);
		adapter = new AllProjectAdapter(this,mList);
		lv_services.setAdapter(adapter);
		lv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				// The caller receives the chosen id under the "projectid" extra.
				intent.putExtra("projectid", mList.get(position).getProjectID());
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		
		getProjectSelect();
	}
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getProjectSelect() {
		HttpRequest httpRequest = new HttpRequest(this,new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(AllEvaProjectsActivity.this, "网络不稳定!",Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String list = json.getString("body");
						Gson gson = new Gson();
						Type type = new TypeToken<List<EvaProjectSelect>>() {	}.getType();
						List<EvaProjectSelect> tempList = gson.fromJson(list,type);
						// A null parse result, such as a null body, keeps the current items
						// instead of clearing them.
						if (tempList!=null) {
							mList.clear();
							mList.addAll(tempList);
						}
						
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The project list endpoint takes no parameters, so null arrays are passed both to the URL
		// builder and to the post.
		String[] key = null, value = null;
		String url = AppDefs.getPostURL(
				AppDefs.GETPROJECTALL,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
	
}
