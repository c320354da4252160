/*
 * Shows the uploaded pictures of the shared MainApp.theApp.picList full screen, one per page, with
 * a zoomable PhotoView and an "n/total" counter. The total is getShowCount, the number of entries
 * marked hasDel, which also sets the page count. Deleting removes the entry at the current page
 * from the shared list, so ServicesSignActivity sees the change when it resumes. The screen closes
 * itself once no uploaded picture is left.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.AddPicBean;
import com.mc.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private ImageLoader mImageLoader;
	private ImageView main_left;
	private TextView main_right;
	private TextView main_title;
	private TextView tv_count;
	/**
	 * Index of the current page, kept in step by onPageSelected and used by the delete button as
	 * the picList index to remove.
	 */
	private int position;
	private SamplePagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_img_viewpager);
		initTopBar();

		mImageLoader = ImageLoader.getInstance();
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				position = page;
				// Page indexes start at 0, so page 0 of three reads "1/3".
				tv_count.setText((page + 1) + "/" + getShowCount() + "张");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tv_count = (TextView) findViewById(R.id.tv_count);
		// The pager opens on its first page, so the counter starts at 1.
		tv_count.setText("1/" + getShowCount() + "张");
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
		main_right = (TextView) findViewById(R.id.main_right);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("图片详细");
		main_right.setText("删除");
		main_right.setOnClickListener(this);
		main_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			// Removes the entry shown on the current page, then sets a new adapter so every page
			// is rebuilt from the shortened list. For example, deleting on page 1 of three
			// pictures leaves two, moves to page 0 and shows "1/2".
			MainApp.theApp.picList.remove(position);
			adapter = new SamplePagerAdapter();
			mViewPager.setAdapter(adapter);
			if(position > 0)
			{
				position -- ;
			}else{
				position = 0;
			}
			mViewPager.setCurrentItem(position);
			tv_count.setText((position + 1) + "/" + getShowCount() + "张");
			// Once the last uploaded picture is deleted, the screen closes.
			if(getShowCount()== 0)
			{
				finish();
			}
			break;
		}
	}
	
	public int getShowCount()
	{
		int count = 0;
		if(MainApp.theApp.picList!=null){
			for(AddPicBean ab:MainApp.theApp.picList){
				if(ab.isHasDel())
					count ++;
			}
		}
		return count;
	}

	/**
	 * Builds pages directly from the shared list, so page n shows picList entry n.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		

		@Override
		public int getCount() {
			return getShowCount();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The bitmap is set only when entry n is uploaded; otherwise the page holds a blank
			// PhotoView.
			if(MainApp.theApp.picList.get(position).isHasDel()){
				photoView.setImageBitmap(MainApp.theApp.picList.get(position).getBtm());
			}

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned, which is why isViewFromObject
			// can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
