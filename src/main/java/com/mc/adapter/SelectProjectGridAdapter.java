/*
 * Shows ProjectBean tiles that can be selected. Each bean stores its own selection, and a running
 * count is kept as text in a TextView passed to the constructor. The list arrives through
 * setmList. Toggling either the checkbox or the image flips the bean's flag, moves the counter by
 * one and calls notifyDataSetChanged so the grid rebinds. Tapping the notice text shows a toast.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.ProjectBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectProjectGridAdapter extends BaseAdapter {

	private List<ProjectBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Must hold an integer string, since each toggle parses it with Integer.parseInt and writes
	 * back the result; the caller sets the starting count.
	 */
	private TextView tv_count;

	public List<ProjectBean> getmList() {
		return mList;
	}

	public void setmList(List<ProjectBean> mList) {
		this.mList = mList;
	}
	
	public SelectProjectGridAdapter(Context context,TextView tv_count) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		this.tv_count = tv_count;
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no listener from an
		// earlier bind stays on the reused widgets.
		convertView=mInflater.inflate(R.layout.grid_item_select_project, null);
		final ProjectBean bean = mList.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		ImageView img_project =  (ImageView) convertView.findViewById(R.id.img_project);
		// With no image URL nothing is loaded, and the fresh view shows whatever the layout
		// defines.
		if(!TextUtils.isEmpty(bean.getImg())){
			mImageLoader.displayImage(bean.getImg(),img_project, MainApp.theApp.options);
		}
		if(bean.getIsKT() == 0){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
		final CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
		// The state is restored before the listener is attached, so this call does not change the
		// counter.
		cb_select.setChecked(bean.isSelect());
		cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bean.setSelect(isChecked);
				// The rebind creates new views, so the checkbox shown afterwards reflects the
				// bean's updated flag.
				notifyDataSetChanged();
				String countStr = tv_count.getText().toString().trim();
				if(isChecked){
					tv_count.setText((Integer.parseInt(countStr)+1)+"");
				}else{
					tv_count.setText((Integer.parseInt(countStr)-1)+"");
				}
			}
		});
		
		img_project.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String countStr = tv_count.getText().toString().trim();
				// The checkbox state decides the direction. Example: the counter reads 3 and an
				// unchecked tile's image is tapped, so the bean becomes selected and the counter
				// shows 4.
				if(cb_select.isChecked()){
					bean.setSelect(false);
					tv_count.setText((Integer.parseInt(countStr)-1)+"");
				}else{
					bean.setSelect(true);
					tv_count.setText((Integer.parseInt(countStr)+1)+"");
				}
				notifyDataSetChanged();
			}
		});
		
		
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "尚未开通，敬请期待", Toast.LENGTH_SHORT).show();
			}
		});
		
		return convertView;
	}

}
