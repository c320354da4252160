/*
 * Lists the car series of one brand grouped into domestic and imported sections, and sends the
 * tapped series on to the displacement screen. onCreate reads the brand id, brand name and "from"
 * from the intent, binds a CarSeriesSectionedAdapter to mList and posts the brand id. The callback
 * parses the body into AutoSeriesEntity objects, splits them by isDomestic and appends up to two
 * CarSeriesBean sections to mList before notifying the adapter. Clicks resolve a (section,
 * position) pair against mList, so the order of sections in mList must match what the adapter
 * shows. Like the other selection screens, it joins MainApp.selectCarACList and reports its
 * lifecycle to Umeng.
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
import com.mc.adapter.CarSeriesSectionedAdapter;
import com.mc.bean.AutoSeriesEntity;
import com.mc.bean.CarSeriesBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.mc.view.PinnedHeaderListView.PinnedHeaderListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarSeriesActivity extends Activity implements View.OnClickListener
{
	/** 标题 */
	private ImageView main_left;
	private TextView main_title;

	/** 品牌ID */
	private int autoBrandID;

	/** 适配和集合 */
	private CarSeriesSectionedAdapter sectionedAdapter;
	/**
	 * Sections shared with the adapter. Index 0 is "国产" only when the brand has domestic series;
	 * otherwise "进口" takes index 0.
	 */
	private List<CarSeriesBean> mList = new ArrayList<CarSeriesBean>();
	/**
	 * Holds the last parsed response and is used only as the source for the domestic/import split.
	 */
	private List<AutoSeriesEntity> tempList = new ArrayList<AutoSeriesEntity>();

	/** listview */
	private PinnedHeaderListView listView;

	/**
	 * Passed on unchanged to the displacement screen.
	 */
	private int from;

	private String autoBrandName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_car_series_layout);
		MainApp.selectCarACList.add(this);

		autoBrandID = this.getIntent().getIntExtra("autoBrandID", 0);
		from = this.getIntent().getIntExtra("from", 0);
		autoBrandName = this.getIntent().getStringExtra("autoBrandName");
		initTopBar();

		listView = (PinnedHeaderListView) this.findViewById(R.id.pinnedListView);

		sectionedAdapter = new CarSeriesSectionedAdapter(mList);

		listView.setAdapter(sectionedAdapter);

		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener()
		{

			// Taps on a section header do nothing.
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id)
			{
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id)
			{
				Intent intent = new Intent(SelectCarSeriesActivity.this, SelectCarDisplacementActivity.class);
				// section picks the CarSeriesBean in mList and position picks the series inside
				// it. For example, for a brand with only imported series, section 0 is the "进口"
				// group.
				intent.putExtra("autoSeriesID", mList.get(section).getSeriesList().get(position).getAutoSeriesID());
				intent.putExtra("autoSeriesName", mList.get(section).getSeriesList().get(position).getAutoSeriesName());
				intent.putExtra("autoBrandName", autoBrandName);
				intent.putExtra("from", from);
				
				startActivity(intent);
			}

		});

		String[] key = {"autoBrandID"};
		String[] value = {autoBrandID + ""};
		String url = AppDefs.GETAUTOSERIES;
		url = AppDefs.getPostURL(url, URLString.getParams(key, value));
		// The brand id goes both to getPostURL and as form fields in getCarSeries, as on the
		// displacement screen.
		getCarSeries(url, autoBrandID);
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

		// Reports code 45 for this screen through UmengClick.
		UmengClick.umengClick44_45_46_47(45, this);
	}

	private void initTopBar()
	{
		main_left = (ImageView) this.findViewById(R.id.main_left);
		main_title = (TextView) this.findViewById(R.id.main_title);
		main_title.setText("选择车系");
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

	private void getCarSeries(String url, int autoBrandID)
	{
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>()
		{

			@Override
			public void onResult(String result)
			{
				if (result == null)
				{
					Toast.makeText(SelectCarSeriesActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
				} else
				{
					try
					{
						JSONObject json = new JSONObject(result);
						String body = json.getString("body");

						// An empty body or "[]" adds no sections, so the list stays empty.
						if (!TextUtils.isEmpty(body) && !"[]".equals(body))
						{
							Gson gson = new Gson();
							Type listType = new TypeToken<List<AutoSeriesEntity>>()
							{
							}.getType();
							List<AutoSeriesEntity> templist = gson.fromJson(body, listType);
							if (templist != null)
							{
								// Only tempList is cleared here. Each run of this callback appends
								// new sections to mList.
								tempList.clear();
								tempList.addAll(templist);

								List<AutoSeriesEntity> domesticList = new ArrayList<AutoSeriesEntity>();
								List<AutoSeriesEntity> importList = new ArrayList<AutoSeriesEntity>();
								// Example: three series, two of them domestic, give domesticList
								// size 2 and importList size 1.
								for (AutoSeriesEntity temp : tempList)
								{
									if (temp.isDomestic())
									{
										domesticList.add(temp);
									} else
									{
										importList.add(temp);
									}
								}

								CarSeriesBean brand = new CarSeriesBean();
								brand.setName("国产");
								brand.setSeriesList(domesticList);
								// Empty groups are not added, so no header without rows appears. A
								// brand with only imported series yields a single section.
								if (domesticList.size() > 0)
									mList.add(brand);

								// A fresh bean is needed here. Reusing the first one would put the
								// same object into mList twice with the import data.
								brand = new CarSeriesBean();
								brand.setName("进口");
								brand.setSeriesList(importList);
								if (importList.size() > 0)
									mList.add(brand);
								sectionedAdapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		String[] keys = {"autoBrandID"};
		String[] values = {autoBrandID + ""};
		httpRequest.postForString(url, keys, values, true);
	}

}
