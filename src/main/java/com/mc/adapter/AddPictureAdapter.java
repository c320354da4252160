/*
 * Backs a picture grid in which each AddPicBean row shows its bitmap as the image background, and
 * shows a delete control only when the bean is marked deletable. Tapping delete removes that bean
 * from the list passed in and may append a fresh add-icon bean. The grid is then refreshed. The
 * slot limit is the max field, 3 unless setMax changes it.
 */
package com.mc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.AddPicBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;

import java.util.List;

public class AddPictureAdapter extends BaseAdapter {
	private List<AddPicBean> mList;
	private Context mContext;
	private int max = 3;

	public AddPictureAdapter(Context mContext, List<AddPicBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public void setMax(int max) {
		this.max = max;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view  = LayoutInflater.from(mContext).inflate(
				R.layout.add_picture_grid_item, null);
		final ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView tv_del=(TextView) view.findViewById(R.id.tv_del);
		AddPicBean bean=mList.get(position);
		if(bean.isHasDel()){
			tv_del.setVisibility(View.VISIBLE);
		}else{
			tv_del.setVisibility(View.GONE);
		}
		iv_pic.setBackgroundDrawable(new BitmapDrawable(bean.getBtm()));
		tv_del.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// position was captured when this row was built, so it indexes mList as it stood
				// then; the list is changed in place, so the caller's list loses the bean too.
				mList.remove(position);
				// getShowCount counts deletable beans in MainApp.theApp.picList rather than mList;
				// when that count equals max-1 (2 with the default max of 3), a bean holding the
				// icon_add_pic bitmap is appended so a free slot can be filled again.
				if(getShowCount()==max-1){
					Bitmap addBtm = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.icon_add_pic); 
					AddPicBean ab = new AddPicBean();
					ab.setBtm(addBtm);
					mList.add(ab);
				}
				notifyDataSetChanged();
			}
			
		});
		return view;
	}
	
	public int getShowCount(){
		// Counts only beans whose isHasDel is true, and returns 0 when picList is null.
		int count = 0;
		if(MainApp.theApp.picList != null){
			for(AddPicBean ab : MainApp.theApp.picList){
				if(ab.isHasDel()){
					count++;
				}
			}
			return count ;
		}else{
			return count;
		}
	}
}
