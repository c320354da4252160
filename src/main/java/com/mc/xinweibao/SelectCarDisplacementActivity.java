/*
 * Shows the engine displacements available for one car series and sends the chosen one on to the
 * year-selection screen. onCreate reads the series id, brand name, series name and a "from" value
 * from the launching intent. It binds an ArrayAdapter to displancementList and starts a POST
 * request. The response callback fills that same list in place and notifies the adapter, so the
 * rows shown and the list indexed on click are one object. The activity joins
 * MainApp.selectCarACList so the last selection screen can finish the whole chain, and it reports
 * resume and pause to the Umeng analytics agent.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarDisplacementActivity extends Activity implements View.OnClickListener
{
	private ImageView main_left;
	private TextView main_title;
	private ListView list;
	
	/**车系id*/
	private int autoSeriesID;
	
	private String autoSeriesName;
	
	/**
	 * Backing list of the adapter. ArrayAdapter keeps this reference, so it is changed in place
	 * with clear/addAll and never reassigned.
	 */
	private List<String> displancementList = new ArrayList<String>();
	
	private ArrayAdapter<String> adapter;
	
	/**
	 * Read only to pass it on unchanged to SelectCarYearActivity.
	 */
	private int from;
	
	private String autoBrandName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_car_info_layout);
		// Registering here lets SelectCarSmallSeriesActivity finish this screen along with the
		// rest of the chain once a car is chosen.
		MainApp.selectCarACList.add(this);
		// Defaults to 0 when the extra is missing, and the request is then sent with "0".
		autoSeriesID = this.getIntent().getIntExtra("autoSeriesID", 0);
		
		from = this.getIntent().getIntExtra("from", 0);
		
		autoBrandName = this.getIntent().getStringExtra("autoBrandName");
		autoSeriesName = this.getIntent().getStringExtra("autoSeriesName");
		initTopBar();
		
		list = (ListView) this.findViewById(R.id.list);
		
		adapter = new ArrayAdapter<String>(this, R.layout.list_item_car_info, displancementList);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent(SelectCarDisplacementActivity.this, SelectCarYearActivity.class);
				intent.putExtra("autoSeriesID", autoSeriesID);
				// position indexes the list the adapter displays, so the string passed on is
				// exactly the tapped row's text.
				intent.putExtra("displacement", displancementList.get(position));
				intent.putExtra("autoBrandName", autoBrandName);
				intent.putExtra("autoSeriesName", autoSeriesName);
				
				intent.putExtra("from", from);
				startActivity(intent);
			}
			
		});
		
		String[] key = {"autoSeriesID"};
		String[] value = {autoSeriesID + ""};
		String url = AppDefs.GETDISPLACEMENTBYSERIES;
		// The series id goes to getPostURL here and again as form keys and values in
		// getdisplacementbyseries.
		url = AppDefs.getPostURL(url, URLString.getParams(key, value));
		getdisplacementbyseries(url, autoSeriesID);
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
		MobclickAgent.onResume(this);
		
		// Passes this screen's code to UmengClick: 47 here and 45 on the series screen.
		UmengClick.umengClick44_45_46_47(47, this);
	}
	
	
	private void initTopBar()
	{
		main_left = (ImageView) this.findViewById(R.id.main_left);
		main_title = (TextView) this.findViewById(R.id.main_title);
		main_title.setText("选择排量");
		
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
	
	
	
	private void getdisplacementbyseries(String url, int autoSeriesID)
	{
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>()
		{

			@Override
			public void onResult(String result)
			{
				// A null result is treated as a network failure and the list stays as it was.
				if (result == null)
				{
					Toast.makeText(SelectCarDisplacementActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						JSONObject json = new JSONObject(result);
						String body = json.getString("body");
						// An empty body or the literal "[]" leaves the current rows untouched. A
						// missing "body" key makes getString throw JSONException, which the catch
						// below only prints.
						if (!TextUtils.isEmpty(body) && !"[]".equals(body))
						{
							Gson gson = new Gson();
							Type listType = new TypeToken<List<String>>()
							{}.getType();
							// body is read as a JSON array of strings; for example ["1.6L","2.0L"]
							// gives two rows in that order.
							List<String> templist = gson.fromJson(body, listType);
							if (templist != null)
							{
								// Clearing before addAll makes a repeated response replace the
								// rows rather than append to them.
								displancementList.clear();
								displancementList.addAll(templist);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		
		String[] keys = {"autoSeriesID"};
		String[] values = {autoSeriesID + ""};
		httpRequest.postForString(url, keys, values, true);
	}
}
