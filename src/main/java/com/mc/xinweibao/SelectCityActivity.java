/*
 * Shows the cities of MainApp.theApp.mCityList in lettered sections with a side bar that jumps to
 * a letter, above a row giving the located district. Tapping a city writes its name and area ID
 * into StaticMember and closes the screen, so callers read the choice from those statics rather
 * than from an activity result. The located row closes the screen only when
 * StaticMember.isLocation is set, and the refresh text asks the app's location client for a new
 * fix when that client exists and is started.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.adapter.CitySectionedAdapter;
import com.mc.bean.CityBean;
import com.mc.util.StaticMember;
import com.mc.view.PinnedHeaderListView.PinnedHeaderListView;
import com.mc.view.PinnedHeaderListView.SideBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择城市
 */
public class SelectCityActivity extends Activity implements View.OnClickListener{
	// 城市头顶UI
    private ImageView main_left;
    private TextView main_title;
    private PinnedHeaderListView listView;
    private TextView dialog;
    private SideBar sideBar;
    private CitySectionedAdapter sectionedAdapter;
    private RelativeLayout rl_gps;
    private TextView tv_gps, tv_gps_content, tv_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_city_layout);
		
		rl_gps = (RelativeLayout) findViewById(R.id.rl_gps);
		rl_gps.setOnClickListener(this);

		tv_gps = (TextView) findViewById(R.id.tv_gps);
		// A null or empty district name shows the failure text instead.
		if (!TextUtils.isEmpty(StaticMember.currentDistrictName)) {
			tv_gps.setText(StaticMember.currentDistrictName);
		} else {
			tv_gps.setText("定位失败");
		}
		
		tv_gps_content = (TextView)findViewById(R.id.tv_gps_content);
		// The hint under the located row is visible only while no location is known.
		if (StaticMember.isLocation) {
			tv_gps_content.setVisibility(View.GONE);
		} else {
			tv_gps_content.setVisibility(View.VISIBLE);
		}
		
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		
		initTopBar();
		sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The side bar displays the touched letter in this dialog view.
        sideBar.setTextView(dialog);

        // 设置字母导航栏触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// sectionedAdapter and listView are assigned further down; this listener only runs
				// on a touch, after onCreate has finished, so both are set by then.
				int position = sectionedAdapter.getPositionForSection(s
                        .charAt(0));
				// -1 means no section starts with that letter, and the list stays where it is.
				if (position != -1) {
					listView.setSelectionFromTop(position, 0);
				}

			}
		});

        listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        sectionedAdapter = new CitySectionedAdapter(MainApp.theApp.mCityList);
        listView.setAdapter(sectionedAdapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int section, int position, long id) {
				// section and position index the same mCityList the adapter was built from, so
				// they point at the tapped city.
				StaticMember.curCityName = MainApp.theApp.mCityList
						.get(section).getCityList().get(position).getArea_Cn();
				StaticMember.currentCityId = MainApp.theApp.mCityList
						.get(section).getCityList().get(position).getAreaID();
                // No result is set; the choice travels only through StaticMember.
                finish();
			}

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
									   int section, long id) {
			}

        });
	}

    private void initTopBar() {
        main_left = (ImageView) findViewById(R.id.main_left);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("城市选择");
        main_left.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_gps:
			// Closing here writes no city, so StaticMember keeps the values it already holds.
			if (StaticMember.isLocation) {
				finish();
			}
			break;
		case R.id.tv_refresh:
			// Without a started client the tap only logs and nothing on screen changes.
			if (MainApp.theApp.mLocationClient != null && MainApp.theApp.mLocationClient.isStarted()) {
				MainApp.theApp.mLocationClient.requestLocation();
			} else {
				Log.d("devuser", "locClient is null or not started");
			}
			break;
		case R.id.main_left:
			finish();
			break;

		default:
			break;
		}
	}

}
