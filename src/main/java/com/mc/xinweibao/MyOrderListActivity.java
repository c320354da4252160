/*
 * Shows the maintenance orders screen: four radio buttons in a bottom bar switch a FragmentTabHost
 * between four order-list fragments, and the back image in the top bar closes the screen. onCreate
 * builds the top bar, then initView wires the buttons and registers one tab per fragment class,
 * tagged by its index. A button click first checks only that button through upDateRB and then
 * selects the tab at the same index, so the button order in rbList and the class order in
 * fragments must stay aligned.
 */
package com.mc.xinweibao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.mc.fragment.FragmentAllOrders;
import com.mc.fragment.FragmentEvaluateOrders;
import com.mc.fragment.FragmentPayOrders;
import com.mc.fragment.FragmentSureOrders;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//我的订单
public class MyOrderListActivity extends FragmentActivity implements View.OnClickListener {

	// 底部栏
	private RadioButton rb_all;
	private RadioButton rb_unpay;
	private RadioButton rb_sure;
	private RadioButton rb_eva;
	// 顶部栏
	private ImageView main_left;
	private TextView main_title;

	private FragmentTabHost mTabHost;
	private List<RadioButton> rbList = new ArrayList<RadioButton>();

	/**
	 * Indices here must match rbList and the case values in onClick; index 0 is the tab shown
	 * first.
	 */
	private final Class fragments[] = { FragmentAllOrders.class,
			FragmentPayOrders.class, FragmentSureOrders.class,
			FragmentEvaluateOrders.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_list_layout);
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

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("保养订单");
		main_left.setOnClickListener(this);
	}

	private void initView() {

		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_unpay = (RadioButton) findViewById(R.id.rb_unpay);
		rb_sure = (RadioButton) findViewById(R.id.rb_sure);
		rb_eva = (RadioButton) findViewById(R.id.rb_eva);

		rb_all.setOnClickListener(this);
		rb_unpay.setOnClickListener(this);
		rb_sure.setOnClickListener(this);
		rb_eva.setOnClickListener(this);

		rbList.add(rb_all);
		rbList.add(rb_unpay);
		rbList.add(rb_sure);
		rbList.add(rb_eva);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; it binds the host to this activity's fragment
		// manager and to the R.id.realtabcontent container where the selected fragment is placed.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		for (int i = 0, count = fragments.length; i < count; i++) {

			// Tag and indicator are both the index as text, e.g. "2" for the third class, and no
			// arguments Bundle is passed to the fragment.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i))
					.setIndicator(String.valueOf(i));
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabHost.setCurrentTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 底部栏
		case R.id.rb_all:
			upDateRB(0);
			mTabHost.setCurrentTab(0);
			break;
		case R.id.rb_unpay:
			upDateRB(1);
			mTabHost.setCurrentTab(1);
			break;
		case R.id.rb_sure:
			upDateRB(2);
			mTabHost.setCurrentTab(2);
			break;
		case R.id.rb_eva:
			upDateRB(3);
			mTabHost.setCurrentTab(3);
			break;
		// 顶部栏
		case R.id.main_left:
			finish();
			break;
		}
	}

	/**
	 * Checks the button at index and unchecks every other one in rbList, e.g. index 2 leaves only
	 * rb_sure checked.
	 */
	private void upDateRB(int index) {
		for (int i = 0; i < rbList.size(); i++) {
			if (i == index) {
				rbList.get(i).setChecked(true);
			} else {
				rbList.get(i).setChecked(false);
			}
		}
	}
}
