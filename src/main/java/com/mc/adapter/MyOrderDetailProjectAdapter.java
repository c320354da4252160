/*
 * Lists the projects of one order, each as a row whose item rows are added by hand into a
 * LinearLayout. getView labels each project by its grade, builds one child view per item through
 * showItems while summing the item prices, and prints the subtotal. Each item row opens a web view
 * for that part, passing the item and project ids as extras.
 */
package com.mc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.bean.MyOrderDetailItems;
import com.mc.bean.MyOrderProjectsDetailBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.mc.xinweibao.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderDetailProjectAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyOrderProjectsDetailBean> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MyOrderDetailProjectAdapter(Context context,
			List<MyOrderProjectsDetailBean> list) {

		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(mContext);
		this.mImageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		// There is no null check here, so the list must be non-null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must read mList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so ll_items starts empty
		// and child rows are never appended twice.
		View view = mInflater.inflate(R.layout.list_item_my_order_detail, null);

		LinearLayout ll_items = (LinearLayout) view
				.findViewById(R.id.ll_items);
		TextView tv_project = (TextView) view.findViewById(R.id.tv_project);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);

		MyOrderProjectsDetailBean bean = mList.get(position);
		// Grades 1, 2 and 3 map to three package labels; any other grade leaves tv_project with
		// the layout's default text.
		if (bean.getGrade() == 1) {
			tv_project.setText(bean.getProjectName() + "-" + "原厂套餐");
		} else if (bean.getGrade() == 2) {
			tv_project.setText(bean.getProjectName() + "-" + "升级套餐");
		} else if (bean.getGrade() == 3) {
			tv_project.setText(bean.getProjectName() + "-" + "经济套餐");
		}

		// Summed as a double and rounded to cents when printed, so 12.5 + 30 shows "42.5" and
		// 0.1 + 0.2 shows "0.3".
		double totalprice = 0;
		// A null item list gives a total of 0 and no child rows.
		if (bean.getItems() != null) {
			for (int i = 0; i < bean.getItems().size(); i++) {

				totalprice = totalprice
						+ bean.getItems().get(i).getItemTotalPrice();

				View view1 = mInflater.inflate(R.layout.list_item_my_child_order,
						null);

				// Only the last item passes false, which hides its divider; with three items, only
				// the first two show a line.
				if (i == bean.getItems().size() - 1) {
					showItems(bean.getItems().get(i), view1,
							bean.getProjectID(),false);
				} else {
					showItems(bean.getItems().get(i), view1,
							bean.getProjectID(),true);
				}
				ll_items.addView(view1);
			}

		}

		// The rounded value prints as a double, so a total of 42 shows as "42.0" rather than
		// "42.00".
		tv_price.setText("小计：￥" + Math.round(totalprice * 100) / 100.0);

		return view;
	}

	private void showItems(final MyOrderDetailItems item, View view, final int proid,boolean show) {

		RelativeLayout rl_item = (RelativeLayout) view
				.findViewById(R.id.rl_item);
		TextView tv_peijian_name = (TextView) view
				.findViewById(R.id.tv_peijian_name);
		TextView tv_peijian_pipei = (TextView) view
				.findViewById(R.id.tv_peijian_pipei);
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		ImageView iv_peijian = (ImageView) view.findViewById(R.id.iv_peijian);
		ImageView iv_shiyong = (ImageView) view.findViewById(R.id.iv_shiyong);

		View v_line = view.findViewById(R.id.v_line);

		tv_peijian_name.setText(item.getItemName());
		tv_peijian_pipei.setText(item.getCategoryName());
		tv_count.setText("x" + item.getItemCount());

		mImageLoader.displayImage(item.getItemImages(), iv_peijian,
				MainApp.theApp.options);

		if (show) {
			v_line.setVisibility(View.VISIBLE);
		} else {
			v_line.setVisibility(View.GONE);
		}

		// A PartsID of 0 shows icon_shiyong; any other value shows icon_more_peijian.
		if (item.getPartsID() == 0) {
			iv_shiyong.setImageResource(R.drawable.icon_shiyong);
		} else {
			iv_shiyong.setImageResource(R.drawable.icon_more_peijian);
		}

		// item and proid are final, so the click uses the values from this binding.
		rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("title", "配件详情");
				intent.putExtra("from", 3);
				// The page URL is fixed, and the item and project ids travel as separate extras
				// rather than in the URL.
				intent.putExtra("url", "http://wx.carapp.example/webview/partDetail.html");
				intent.putExtra("itemid", item.getItemID());
				intent.putExtra("proid", proid);
				mContext.startActivity(intent);
			}
		});

	}

}
