/*
 * Final step of car selection: lists the models handed over in the "models" extra and saves the
 * tapped one. For a logged-in user (MainApp.userid > 0), addCar posts the model and year. A
 * positive State in the reply is passed to setCarDefault, which marks that record as default,
 * stores it in StaticMember and through mLoginUtils, then finishes every activity in
 * MainApp.selectCarACList. For a guest, the model goes into a MyCarBean saved by saveTouristCar,
 * with the same chain finish on success. No request is made on start; the list comes entirely from
 * the intent.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.AutoModel;
import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarSmallSeriesActivity extends Activity implements View.OnClickListener
{
	private ImageView main_left;
	private TextView main_title;
	private ListView list;
	
	
	/**
	 * Display names kept parallel to modelList by index; onItemClick relies on row i matching
	 * modelList entry i.
	 */
	private List<String> seriesList = new ArrayList<String>();
	
	private ArrayAdapter<String> adapter;
	
	
	/**
	 * Replaced by the list from the bundle. If "models" is absent, getSerializable returns null
	 * and this becomes null.
	 */
	private ArrayList<AutoModel> modelList = new ArrayList<AutoModel>();
	
	/**
	 * Extras of the launching intent, used only to read "models".
	 */
	Bundle bundle;
	
	private String autoBrandName;
	private String autoSeriesName;
	private String displacement;
	private String year;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_car_info_layout);
		bundle = this.getIntent().getExtras();
		// year, brand name, series name and displacement come from earlier screens and are used
		// only to describe the saved car.
		year = this.getIntent().getStringExtra("year");
		autoBrandName = this.getIntent().getStringExtra("autoBrandName");
		autoSeriesName = this.getIntent().getStringExtra("autoSeriesName");
		displacement = this.getIntent().getStringExtra("displacement");
		from = this.getIntent().getIntExtra("from", 0);
		
		if (bundle != null)
		{
			// Unchecked cast: the extra is assumed to be an ArrayList of AutoModel.
			modelList = (ArrayList<AutoModel>) bundle.getSerializable("models");
		}

		// With a null list no rows are added, so onItemClick can never run against it.
		if (modelList != null)
		{
			for (AutoModel model : modelList)
			{
				seriesList.add(model.getAutoModelName());
			}
		}
		
		// Joins the list that this screen later walks to finish the chain, so it finishes itself
		// as well.
		MainApp.selectCarACList.add(this);
		
		initTopBar();
		
		list = (ListView) this.findViewById(R.id.list);
		
		adapter = new ArrayAdapter<String>(this, R.layout.list_item_car_info, seriesList);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A positive userid takes the server path; otherwise the car is saved locally as a
				// guest car.
				if (MainApp.userid > 0)
				{
					String[] key = {"autoModelID", "userID", "year"};
					// Same parameters that addCar sends again as form fields.
					String[] value = {modelList.get(position).getAutoModelID() + "", MainApp.userid + "", year};
					String url = AppDefs.ADDUSERAUTOMODEL;
					url = AppDefs.getPostURL(url, URLString.getParams(key, value));
					addCar(url, modelList.get(position).getAutoModelID(), year);
				} else
				{
					MyCarBean bean = new MyCarBean();
					
					bean.setAutoBrandName(autoBrandName);
					// Series and model names are joined with no separator, for example "S" + "M"
					// gives "SM". The server path's saved name uses spaces instead.
					bean.setAutoModelName(autoSeriesName + modelList.get(position).getAutoModelName());
					bean.setUserAutoModelID(modelList.get(position).getAutoModelID());
					bean.setStartYear(year);
					
					// These StaticMember values are set before the save, so they stay set even
					// when saveTouristCar returns false.
					StaticMember.autoModelID = modelList.get(position).getAutoModelID();
					StaticMember.autoModelyear = year;
					
					if (MainApp.theApp.mLoginUtils.saveTouristCar(bean))
					{
						// Finishes every registered selection screen, this one included; null
						// entries are skipped.
						for (Activity ac : MainApp.selectCarACList)
						{
							if (ac != null)
							{
								ac.finish();
							}
						}
					} else
					{
						Toast.makeText(SelectCarSmallSeriesActivity.this, "保存车型失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Unlike the earlier screens, no UmengClick code is reported here.
		MobclickAgent.onResume(this);
		
	}
	
	
	private void initTopBar()
	{
		main_left = (ImageView) this.findViewById(R.id.main_left);
		main_title = (TextView) this.findViewById(R.id.main_title);
		main_title.setText("选择小车系");
		
		main_left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.main_left:
				this.finish();
				break;

			default:
				break;
		}
	}
	
	/** 添加我的车辆 */
	private void addCar(String url, int autoModelID,
			final String year)
	{
		HttpRequest httpRequest = new HttpRequest(this,	new HttpRequestCallback<String>()
				{

					@Override
					public void onResult(String result)
					{
						if (result == null)
						{
							Toast.makeText(SelectCarSmallSeriesActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
						} else
						{
							try
							{
								JSONObject json = new JSONObject(result);
								// body holds a JSON object encoded as a string, so it is parsed a
								// second time.
								JSONObject res = new JSONObject(json.getString("body"));
								int state = res.getInt("State");
								// A positive State is used as the id of the new user-car record
								// for setCarDefault. Zero or negative shows the server's ErrMsg.
								if (state > 0)
								{
									setCarDefault(state, year);
									
								} else
								{
									String ErrMsg = res.getString("ErrMsg");
									Toast.makeText(SelectCarSmallSeriesActivity.this, ErrMsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				});
		String[] keys = {"autoModelID", "userID", "year"};
		String[] values = {autoModelID + "", MainApp.userid + "", year};
		httpRequest.postForString(url, keys, values, true);
	}
	
	
	/** 设置默认车型 */
	private void setCarDefault(final int id, final String year)
	{
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>()
				{
					@Override
					public void onResult(String result)
					{
						if (result == null)
						{
							Toast.makeText(SelectCarSmallSeriesActivity.this,
									"网络不稳定！", Toast.LENGTH_SHORT).show();
						} else
						{
							try
							{
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(json
										.getString("body"));
								int state = res.getInt("State");
								// Only State == 1 counts as success; any other value leaves
								// everything unchanged and shows no message.
								if (state == 1)
								{
									StaticMember.userautoModelID = id;
									StaticMember.userautoModelyear = year;
									
									// For brand B, series S, displacement D and year Y, the stored
									// name is "B S D Y".
									MainApp.theApp.mLoginUtils.saveUserDefaultCar(autoBrandName + " " + autoSeriesName + " " + displacement + " " + year, year, id);
									
									// Same chain finish as the guest path. It runs only after the
									// default has been stored.
									for (Activity ac : MainApp.selectCarACList)
									{
										if (ac != null)
										{
											ac.finish();
										}
									}
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = {"userID", "userAutoModelID"};
		String[] value = {MainApp.userid + "", id + ""};
		String url = AppDefs.SETDEFAULTAUTOMODEL;
		url = AppDefs.getPostURL(url, URLString.getParams(key, value));
		// key and value serve both the URL and the form body.
		httpRequest.postForString(url, key, value, true);
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Only calls the superclass; nothing removes this activity from MainApp.selectCarACList.
		super.onDestroy();
	}
}
