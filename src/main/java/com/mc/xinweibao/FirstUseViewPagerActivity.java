/*
 * Builds the guide pages in code: each page is inflated from first_use_page_item, given the colour
 * and caption at its index, and stored in pageList. The inner GuidePagerAdapter serves those same
 * View objects to the ViewPager and detaches them again. Only the last page shows the start
 * button, and its click opens MainTabActivity and finishes this screen. onPause and onResume
 * forward to the MobclickAgent analytics library.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次使用的引导页，最后一页进入主页面
 */
public class FirstUseViewPagerActivity extends Activity implements View.OnClickListener {
	private ViewPager vp_guide;
	private List<View> pageList = new ArrayList<View>();
	/** 每页的背景色 */
	private int[] colors = { 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00 };
	/** 每页的说明 */
	private String[] captions = { "在线预约保养，省时省心", "原厂配件透明价格，放心选择", "附近服务网点，随时为您服务" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_first_use_viewpager);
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
		LayoutInflater inflater = LayoutInflater.from(this);
		// The loop runs over colors, so captions needs at least as many entries as colors.
		for (int i = 0; i < colors.length; i++) {
			// Inflated without a parent because instantiateItem attaches the page to the pager
			// later.
			View page = inflater.inflate(R.layout.first_use_page_item, null);
			page.setBackgroundColor(colors[i]);
			TextView tv_caption = (TextView) page.findViewById(R.id.tv_caption);
			tv_caption.setText(captions[i]);
			Button bt_start = (Button) page.findViewById(R.id.bt_start);
			// 只有最后一页显示“立即体验”
			if (i == colors.length - 1) {
				bt_start.setVisibility(View.VISIBLE);
				bt_start.setOnClickListener(this);
			} else {
				bt_start.setVisibility(View.GONE);
			}
			pageList.add(page);
		}
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start:
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			// Finishing here means Back from the main screen does not return to the guide.
			finish();
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pageList.get(position);
			// Pages are reused rather than rebuilt; this works because destroyItem removes a page
			// before the pager asks for it again.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
