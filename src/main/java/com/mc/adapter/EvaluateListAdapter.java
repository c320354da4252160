/*
 * Renders a list of order evaluations. Each row shows the car model, amount, reviewer name, text,
 * station, date, an image, a rating and a summary of package grades. Any attached pictures go into
 * a nested grid backed by PictureGridAdapter. Rows are reused through a ViewHolder kept in the
 * view tag, so every displayed field is rewritten on each call and no value from the previous
 * evaluation stays visible.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mc.bean.EvaProject;
import com.mc.bean.EvaluateBean;
import com.mc.util.DateUtil;
import com.mc.view.MyGridView;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EvaluateListAdapter extends BaseAdapter {
	private List<EvaluateBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImageLoader;

	public EvaluateListAdapter(Context context, List<EvaluateBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// The list is read without a null check here, so the list given to the constructor must
		// not be null.
		return mList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_evaluate, null);
			holder.gv_pic = (MyGridView) convertView.findViewById(R.id.gv_pic);
			holder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
			holder.tv_taocan = (TextView) convertView.findViewById(R.id.tv_taocan);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_station = (TextView) convertView.findViewById(R.id.tv_station);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EvaluateBean bean=mList.get(position);
		
		// A new PictureGridAdapter is set when images exist; otherwise the grid is emptied, so a
		// recycled row does not keep the previous evaluation's pictures.
		if(bean.getContentImgs()!=null){
			PictureGridAdapter adapter=new PictureGridAdapter(mContext, bean.getContentImgs());
			holder.gv_pic.setAdapter(adapter);
		}else{
			holder.gv_pic.setAdapter(null);
		}
		
		holder.tv_car.setText(bean.getAutoModelName());
		// The amount is prefixed with the ￥ sign and printed exactly as getOrderAmount returns it.
		holder.tv_price.setText("￥" + bean.getOrderAmount());
		holder.tv_name.setText(bean.getNickName());
		holder.tv_content.setText(bean.getEvaluateContent());
		holder.tv_station.setText(bean.getStationName());
		// DateUtil formats the evaluation time with the pattern yyyy-MM-dd, so only the day is
		// shown.
		holder.tv_time.setText(DateUtil.getStringDate(bean.getEvaluateTime(), "yyyy-MM-dd"));
		mImageLoader.displayImage(bean.getImg(), holder.iv,
				MainApp.theApp.options);
		// getAutoEvaluate is used directly as the star value of the rating bar.
		holder.rb_score.setRating(bean.getAutoEvaluate());
		// Swallow touches so the rating bar stays read-only
		holder.rb_score.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Each project appends its name, a hyphen and the label for grade 1, 2 or 3; any other
		// grade appends nothing after the hyphen. Projects are joined with no separator, so "A" at
		// grade 1 followed by "B" at grade 3 reads A-原厂套餐B-经济套餐.
		if(bean.getProject()!=null){
			StringBuilder sb=new StringBuilder();
			for(EvaProject p:bean.getProject()){
				sb.append(p.getProjectName()).append("-");
				if(p.getGrade()==1){
					sb.append("原厂套餐");
				}else if(p.getGrade()==2){
					sb.append("升级套餐");
				}else if(p.getGrade()==3){
					sb.append("经济套餐");
				}
			}
			holder.tv_taocan.setText(sb.toString());
		}else{
			// A null project list shows a fixed placeholder, which also replaces any text left
			// from a recycled row.
			holder.tv_taocan.setText("暂无套餐信息");
		}
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so reused rows skip the lookups.
	 */
	class ViewHolder {

		private TextView tv_car, tv_price, tv_name, tv_content,tv_taocan, tv_time,tv_station;
		private ImageView iv;
		private RatingBar rb_score;
		private MyGridView gv_pic;
	}
}
