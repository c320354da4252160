/*
 * Loads the parameter groups of one car and lets the user edit two of them, engine and colour,
 * through picker dialogs. getCarParams parses the reply body with Gson into paramsList and fills
 * each label from the child marked isNow. Group 0 goes to the engine label and group 1 to the
 * colour label. showParamDialog reads paramsList, so the pickers do nothing until a reply has
 * loaded. Saving sends the two label texts as ParamKeyAndValue entries with IDs 1 and 2, and the
 * screen stays open afterwards.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.CarChildParams;
import com.mc.bean.CarParams;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.ParamKeyAndValue;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarParamsActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_engine,tv_color,main_title,main_right;
	private RelativeLayout rl_engine,rl_color;
	private ImageView main_left;
	/**
	 * Replaced only when a reply parses to a non-null list; otherwise the previous contents stay.
	 */
	private List<CarParams> paramsList=new ArrayList<CarParams>();
	/**
	 * Cleared before each save so that repeated saves send exactly two entries.
	 */
	private List<ParamKeyAndValue> saveparamList=new ArrayList<ParamKeyAndValue>();
	private int userAutoModelID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_car_params_layout);
		userAutoModelID=getIntent().getIntExtra("userAutoModelID", 0);
		initTopBar();
		initView();
		String 	url=AppDefs.getPostURL(AppDefs.GETUSERAUTOMODELPARAMS, "userAutoModelID="+userAutoModelID);
		getCarParams(url, userAutoModelID);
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
	
	private void initTopBar(){
		main_left=(ImageView) findViewById(R.id.main_left);
		main_title=(TextView) findViewById(R.id.main_title);
		main_right=(TextView) findViewById(R.id.main_right);
		main_title.setText("车辆参数");
		main_right.setText("保存");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}
	
	private void initView(){
		tv_engine=(TextView) findViewById(R.id.tv_engine);
		tv_color=(TextView) findViewById(R.id.tv_color);
		rl_engine=(RelativeLayout) findViewById(R.id.rl_engine);
		rl_color=(RelativeLayout) findViewById(R.id.rl_color);
		rl_engine.setOnClickListener(this);
		rl_color.setOnClickListener(this);		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left://关闭
			finish();
			break;
		case R.id.main_right://保存
			// ID 1 carries the engine label and ID 2 the colour label, which match groups 0 and 1
			// in the showParamDialog calls below.
			ParamKeyAndValue params1=new ParamKeyAndValue();
			params1.setParamID(1);
			params1.setParamValue(tv_engine.getText().toString());
			ParamKeyAndValue params2=new ParamKeyAndValue();
			params2.setParamID(2);
			params2.setParamValue(tv_color.getText().toString());
			saveparamList.clear();
			saveparamList.add(params1);
			saveparamList.add(params2);
			Gson gson=new Gson();
			String data=gson.toJson(saveparamList);
			Log.d("appdebug", "--data-->"+data);
			String[] key=new String[]{"userAutoModelID","data"};
			String[] value=new String[]{""+userAutoModelID,data};
			// The same keys and values are also posted as form fields by saveCarParams.
			String url=AppDefs.getPostURL(AppDefs.SETUSERAUTOMODELPARAMS,URLString.getParams(key, value));
			saveCarParams(url, userAutoModelID,data);
			break;
		case R.id.rl_engine:
			showParamDialog(0, tv_engine);
			break;
		case R.id.rl_color:
			showParamDialog(1, tv_color);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Offers the values of the group at index in a picker; the chosen one goes into the label,
	 * which 保存 sends. A group that can't be edited offers nothing.
	 */
	private void showParamDialog(int index, final TextView tv) {
		// This guard covers a reply not yet loaded, fewer than index+1 groups, a group that can't
		// be edited, and an empty value list, which would otherwise give setMaxValue(-1).
		if (paramsList.size() <= index || !paramsList.get(index).isCanEdit()
				|| paramsList.get(index).getParamList() == null
				|| paramsList.get(index).getParamList().isEmpty()) {
			return;
		}
		List<CarChildParams> cpList = paramsList.get(index).getParamList();
		final String[] values = new String[cpList.size()];
		// The picker opens on the entry equal to the current label. If none matches it opens on
		// index 0, and if several match, the last one wins.
		int now = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = cpList.get(i).getAutoParamValue();
			if (values[i] != null && values[i].equals(tv.getText().toString())) {
				now = i;
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
		final NumberPicker np = (NumberPicker) view.findViewById(R.id.np_select);
		np.setMaxValue(values.length - 1);
		np.setMinValue(0);
		np.setDisplayedValues(values);
		np.setWrapSelectorWheel(false);// 不循环滚动
		np.setValue(now);
		new AlertDialog.Builder(this)
				.setTitle(paramsList.get(index).getAutoParamName())
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is read from the wheel when 确定 is pressed, so no change
						// listener is needed.
						tv.setText(values[np.getValue()]);
					}
				})
				.setNegativeButton("取消", null).show();
	}
	
	private void getCarParams(String url,int id){
		HttpRequest httpRequest=new HttpRequest(this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if (result==null) {
					Toast.makeText(CarParamsActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject json=new JSONObject(result);
						// "body" holds the list as a JSON string, which Gson turns into CarParams
						// objects.
						String res=json.getString("body");
						Gson gson=new Gson();
						Type type=new TypeToken<List<CarParams>>(){}.getType();
						List<CarParams>tempList=gson.fromJson(res, type);
						if (tempList!=null) {
							paramsList.clear();
							paramsList.addAll(tempList);
						}
						if (paramsList.size()>0&&paramsList.get(0).getParamList()!=null) {
							List<CarChildParams> cpList=paramsList.get(0).getParamList();
							// If several children are marked isNow, the last one ends up in the
							// label; if none is, the label is left as it is.
							for (CarChildParams temp : cpList) {
								if (temp.isNow()) {
									tv_engine.setText(temp.getAutoParamValue());
								}
							}
						}
						if (paramsList.size()>1&&paramsList.get(1).getParamList()!=null) {
							List<CarChildParams> cpList=paramsList.get(1).getParamList();
							for (CarChildParams temp : cpList) {
								if (temp.isNow()) {
									tv_color.setText(temp.getAutoParamValue());
								}
							}
						}					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		httpRequest.postForString(url, new String[]{"userAutoModelID"}, new String[]{""+id}, true);
	}
	
	private void saveCarParams(String url,int id,String data){
		HttpRequest httpRequest=new HttpRequest(this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if (result==null) {
					Toast.makeText(CarParamsActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject json=new JSONObject(result);
						JSONObject res=new JSONObject(json.getString("body"));
						// State 1 shows success but does not finish the activity; other states
						// show ErrMsg.
						if (res.getInt("State")==1) {
							Toast.makeText(CarParamsActivity.this, "保存成功！",
									Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(CarParamsActivity.this, res.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		httpRequest.postForString(url, new String[]{"userAutoModelID","data"}, new String[]{""+id,data}, true);
	}

}
