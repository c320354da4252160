/*
 * Lets the user choose a value for each of several vehicle parameters, one parameter per step, and
 * then submits all of the choices. The "params" extra is parsed into paramList, and select is the
 * index of the step on screen. updateView draws that step's options and asks the server for its
 * description. The right button moves forward and the left button moves back. After the last step,
 * every choice is serialized to JSON. A logged-in user's choices are saved to the server before
 * the order screen opens; otherwise the order screen opens at once with the JSON.
 */
package com.mc.xinweibao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.AnifreezeListAdapter;
import com.mc.bean.ParamKey;
import com.mc.bean.ParamValue;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.ParamKeyAndValue;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//选择防冻液或变速箱油的界面
public class SelectAntifreezeOrTransmissionActivity extends Activity implements View.OnClickListener{
	/**
	 * Shows the HTML description of the current parameter.
	 */
	private WebView webview;
	private MyGridView gv_select;
	private ImageView main_left;
	private AnifreezeListAdapter afzAdapter;
	private TextView tv_title,main_title,tv_alarm,main_right;
	/**
	 * One entry per step; each ParamKey holds the options shown in the grid for that step.
	 */
	private List<ParamKey> paramList = new ArrayList<>();
	/**
	 * Index into paramList of the step now on screen; onClick keeps it between 0 and size-1.
	 */
	private int select = 0;
	private String ids,params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance in the app-wide payACList.
		MainApp.theApp.payACList.add(this);
		setContentView(R.layout.ac_select_antifreeze_or_transmission_layout);
		params = getIntent().getStringExtra("params");
		ids = getIntent().getStringExtra("ids");
		
		// The top bar and views must exist before initData, because updateView writes into them.
		initTopBar();
		initView();
		initData();
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		main_right.setText("确定");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		gv_select = (MyGridView) findViewById(R.id.gv_select);
		tv_alarm = (TextView)findViewById(R.id.tv_alarm);
		webview = (WebView) findViewById(R.id.tv_web);
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//把所有内容放到webview等宽的一列中
		webSettings.setDisplayZoomControls(false);//隐藏缩放控件  
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		    
		webSettings.setBuiltInZoomControls(false);//隐藏原生的缩放控件  
		webSettings.setSupportZoom(true);//支持缩放   
		webSettings.setLoadWithOverviewMode(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");//设置编码  

        // On API 19 and above this replaces the SINGLE_COLUMN layout set earlier; older versions
        // fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
        	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); 
        } else {
        	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        
		gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every option of the current step before marking the tapped one makes
				// the choice single-select within a step.
				for(ParamValue pv : paramList.get(select).getParamList()){
					pv.setSelect(false);
				}
				paramList.get(select).getParamList().get(position).setSelect(true);
				afzAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			// Back steps to the previous parameter, and at the first step it closes the screen.
			if(select > 0){
				select --;
				updateView();
			}else if(select == 0){
				this.finish();
			}
			break;
		case R.id.main_right:
			// With three steps, taps on select 0 and 1 advance and the tap on select 2 submits.
			// With an empty list, 0 < -1 fails, so the tap submits "[]".
			if(select < paramList.size() - 1){
				select ++;
				updateView();
			}else{
				List<ParamKeyAndValue> kvList = new ArrayList<>();
				// Each parameter gets an entry even if no option is selected; it then carries only
				// its paramID. If several options are selected, the last one in the list sets the
				// values.
				for(ParamKey key : paramList){
					ParamKeyAndValue pkv = new ParamKeyAndValue();
					pkv.setParamID(key.getParamID());
					for(ParamValue value : key.getParamList()){
						if(value.isSelect()){
							pkv.setParamValueID(value.getAutoParamValueID());
							pkv.setParamValue(value.getAutoParamValue());
							pkv.setUserAutoModelID(StaticMember.userautoModelID);
						}
					}
					kvList.add(pkv);
				}
			
				// Stays "" if Gson serialization throws, and that empty string is then sent on.
				String paramskv = "";//车辆所选择的防冻液或变速箱等参数
				{
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ParamKeyAndValue>>(){}.getType();
					paramskv = gson.toJson(kvList,type);
				} catch (Exception e) {
					e.printStackTrace();
				}}
				
				// A positive userid counts as logged in; only then are the choices saved on the
				// server before moving on.
				if(MainApp.userid>0){
					saveCarParams(paramskv);
				}else{
					//未登录，直接带参数进入下单界面
					Intent intent = new Intent(SelectAntifreezeOrTransmissionActivity.this,FirstOrderServicesActivity.class);
					intent.putExtra("paramskv", paramskv);
					intent.putExtra("ids", ids);
					Log.e("tester", "----paramskv--->"+paramskv+"---ids--"+ids);
					startActivity(intent);
				}
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Preselects each option flagged isNow, so the grid opens with the current values marked. A
	 * parse failure leaves paramList empty.
	 */
	private void initData() {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ParamKey>>(){}.getType();
			List<ParamKey> tempList = gson.fromJson(params,type);
			if(tempList != null){
				paramList.clear();
				for(ParamKey key : tempList){
					for(ParamValue value : key.getParamList()){
						if(value.isNow()){
							value.setSelect(true);
						}else{
							value.setSelect(false);
						}
					}
				}
				paramList.addAll(tempList);
			}
			updateView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateView(){
		// Guards against an empty or unparsed list, where select 0 has no entry.
		if(paramList.size() > select){
			tv_title.setText(paramList.get(select).getAutoParamName());
			main_title.setText("选择" + paramList.get(select).getAutoParamName());
			// A new adapter is built for each step because each ParamKey has its own option list.
			afzAdapter = new AnifreezeListAdapter(this, paramList.get(select).getParamList());
			gv_select.setAdapter(afzAdapter);
			getParamsDesc(paramList.get(select).getParamID());
		}
	}
	
	
	//获取防冻液和变速箱油的信息

	private void getParamsDesc(final int paramid){
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(SelectAntifreezeOrTransmissionActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				} else if (paramList.get(select).getParamID() == paramid) {
					try {
						 String body = new JSONObject(result).getString("body");
						 JSONObject res= new JSONObject(body);
						 res.getString("name");
						 String paramRemark = res.getString("paramRemark");
						 String paramDesc = res.getString("paramDesc");
						 
							tv_alarm.setText(paramRemark);
							// The description is wrapped by getHtmlData so images scale to the
							// screen width.
							webview.loadData(getHtmlData(paramDesc), "text/html; charset=utf-8", "utf-8");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		String[] key = {"paramID"};
		String[] value = {paramid+""};
		// The parameter is put into the URL and also sent as the post's key and value.
		String url = AppDefs.getPostURL(AppDefs.GETPARAMSDESC, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value,true);
	}
	
	//保存车辆参数
	private void saveCarParams(final String data){
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(SelectAntifreezeOrTransmissionActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				} else {
					try {
					JSONObject rootJson = new JSONObject(result);
					// An empty or literal "null" body means the server gave no result, so its
					// message is read from the "result" object instead.
					if(rootJson.getString("body") == null 
						|| TextUtils.isEmpty(rootJson.getString("body")) 
						|| "null".equals(rootJson.getString("body"))){
						JSONObject resultJson = new JSONObject(rootJson.getString("result"));
						 Toast.makeText(SelectAntifreezeOrTransmissionActivity.this, resultJson.getString("msg"),Toast.LENGTH_SHORT).show();
					}else{
							JSONObject body = new JSONObject(rootJson.getString("body"));
							// Only State 1 counts as saved; any other value shows the failure
							// toast and stays on this screen.
							if(body.getInt("State") == 1){
								Intent intent = new Intent(SelectAntifreezeOrTransmissionActivity.this,FirstOrderServicesActivity.class);
								intent.putExtra("paramskv", data);
								intent.putExtra("ids", ids);
								Log.e("tester", "----paramskv--->"+data+"---ids--"+ids);
								startActivity(intent);
							}else{
								Toast.makeText(SelectAntifreezeOrTransmissionActivity.this, "保存车辆参数失败!", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		String[] key = {"data"};
		String[] value = {data};
		String url = AppDefs.getPostURL(AppDefs.SETUSERAUTOMODELPARAMS,URLString.getParams(key, value));
		// The data travels both in the URL and as the "data" post field.
		httpRequest.postForString(url, new String[]{"data"}, new String[]{data}, true);
	}
	

	/**
	 * 图文编辑器自动适配webview的写法
	 */
	private String getHtmlData(String bodyHTML) {
		// The viewport fixes the page to the device width with user scaling off, and the style
		// caps images at 100% width while keeping their proportions.
		String head = "<head>" +
						"<meta name=\"viewport\" content=\"width=device-width, " +
						"initial-scale=1.0, " +
						"user-scalable=no\"> " +
						"<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
						"</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
}
