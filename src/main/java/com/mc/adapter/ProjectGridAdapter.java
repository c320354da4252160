/*
 * Fills a grid with ProjectBean tiles and reuses convertView when it is given. Each tile shows the
 * project's image or a placeholder, shows a notice text when isKT is 0, and fades in every time it
 * is bound.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.bean.ProjectBean;
import com.mc.view.RoundedImageView;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProjectGridAdapter extends BaseAdapter{
	private Context mContext;
	private List<ProjectBean> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	
	public ProjectGridAdapter(Context context,List<ProjectBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// Unlike the other adapters, there is no null check here, so the list must be set.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read beans from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.grid_item_project, null);
		}
		ProjectBean bean = mList.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		RoundedImageView img_project = (RoundedImageView) convertView.findViewById(R.id.img_project);
		// Tiles with no image URL skip loading and show the placeholder, not a recycled tile's picture.
		if(!TextUtils.isEmpty(bean.getImg())){
			mImageLoader.displayImage(bean.getImg(),img_project, MainApp.theApp.options);
		}else{
			mImageLoader.cancelDisplayTask(img_project);
			img_project.setImageResource(R.drawable.icon_load);
		}
		//未开通的项目显示提示
		if(bean.getIsKT() == 0){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
		// Runs on each bind, including recycled tiles while scrolling: alpha goes from 0 to 1 over
		// 1000 ms.
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1000);
		convertView.startAnimation(animation);
		return convertView;
	}

}
