/*
 * Binds a list of Parts to swipeable rows. generateView inflates a row that holds a SwipeLayout,
 * and fillValues fills it for one position. A cancelled part shows only a notice. Otherwise the
 * row shows the part's name, dosage and replacement interval, its shown CarParts item and any
 * added items. Swiping and the delete strip are enabled only when canChange finds more than one
 * candidate CarParts or the part is cancellable. Tapping the delete strip passes the row position
 * to the listener registered with setOnChangeBrandListener.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.bean.BrandBean;
import com.mc.bean.CarParts;
import com.mc.bean.Parts;
import com.mc.swipelayout.BaseSwipeAdapter;
import com.mc.swipelayout.SimpleSwipeListener;
import com.mc.swipelayout.SwipeLayout;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PartsListViewAdapter extends BaseSwipeAdapter {
	private Context mContext;
	/**
	 * Caller's list, read by position; getCount and getItem treat a null list as empty.
	 */
	private List<Parts> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * May stay null, in which case tapping the delete strip does nothing.
	 */
	private OnChangeBrandListener onChangeBrandListener;

	public PartsListViewAdapter(Context context, List<Parts> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same id tells the base adapter which child is the swipe layout and is used to look
		// it up in generateView and fillValues, so it must match the id in the row layout.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.swipelv_list_item_services, null);
		SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// getShowitem gives the part's primary CarParts, which may be null and then selects the
		// placeholder branch below.
		final Parts bean = mList.get(position);
		TextView tv_cancel_part = (TextView) convertView
				.findViewById(R.id.tv_cancel_part);
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		TextView tv_null = (TextView) convertView.findViewById(R.id.tv_null);
		View view_null_line = convertView.findViewById(R.id.view_null_line);
		LinearLayout ll_content = (LinearLayout) convertView
				.findViewById(R.id.ll_content);
		TextView tv_pro_name = (TextView) convertView
				.findViewById(R.id.tv_pro_name);
		TextView tv_pro_dosage = (TextView) convertView
				.findViewById(R.id.tv_pro_dosage);
		TextView tv_peijian_name = (TextView) convertView
				.findViewById(R.id.tv_peijian_name);
		TextView tv_peijian_content = (TextView) convertView
				.findViewById(R.id.tv_peijian_content);
		TextView tv_peijian_pipei = (TextView) convertView
				.findViewById(R.id.tv_peijian_pipei);
		ImageView iv_peijian = (ImageView) convertView
				.findViewById(R.id.iv_peijian);
		ImageView iv_shiyong = (ImageView) convertView
				.findViewById(R.id.iv_shiyong);
		ImageView iv_swip = (ImageView) convertView.findViewById(R.id.iv_swip);
		LinearLayout add_item_ll = (LinearLayout) convertView
				.findViewById(R.id.add_item_ll);
		CarParts item = bean.getShowitem();
		// An isCancel of 0 shows the full row; any other value hides the row body and shows only
		// the cancel notice.
		if (bean.getIsCancel() == 0) {
			tv_cancel_part.setVisibility(View.GONE);
			rl_item.setVisibility(View.VISIBLE);
		} else {
			tv_cancel_part.setVisibility(View.VISIBLE);
			rl_item.setVisibility(View.GONE);
		}
		tv_pro_name.setText(bean.getPartsName());
		// Dosage and units are joined with no separator, so a dosage of 4 with units L ends the
		// label in 4L.
		tv_pro_dosage.setText("用量:" + bean.getDosage() + bean.getUnits());
		// The mileage and month interval come from the Parts, not the CarParts, so every added
		// item below repeats the same interval text.
		tv_peijian_content.setText(bean.getMIntervalMile() + "公里或者"
				+ bean.getMIntervalDate() + "个月建议更换");
		if (item != null) {
			tv_null.setVisibility(View.GONE);
			view_null_line.setVisibility(View.GONE);
			ll_content.setVisibility(View.VISIBLE);
			tv_peijian_name.setText(item.getBrandName() + " "
					+ item.getItemShowName());
			// Cleared first because the row is reused; without this, extra items from earlier
			// positions would pile up or stay on a part that has none.
			add_item_ll.removeAllViews();
			// Added items are built only for parts that are not cancelled; each gets its own
			// inflated view with name, interval and image.
			if (item.getAddItem() != null && bean.getIsCancel() == 0) {
				for (int i = 0; i < item.getAddItem().size(); i++) {
					View addItemView = mInflater.inflate(
							R.layout.list_peijian_add_item, null);
					CarParts cp = item.getAddItem().get(i);
					TextView tv_peijian_name_add = (TextView) addItemView
							.findViewById(R.id.tv_peijian_name);
					TextView tv_peijian_content_add = (TextView) addItemView
							.findViewById(R.id.tv_peijian_content);
					TextView tv_peijian_pipei_add = (TextView) addItemView
							.findViewById(R.id.tv_peijian_pipei);
					ImageView iv_peijian_add = (ImageView) addItemView
							.findViewById(R.id.iv_peijian);
					ImageView iv_shiyong_add = (ImageView) addItemView
							.findViewById(R.id.iv_shiyong);
					tv_peijian_content_add.setText(bean.getMIntervalMile()
							+ "公里或者" + bean.getMIntervalDate() + "个月建议更换");
					tv_peijian_name_add.setText(cp.getBrandName() + " "
							+ cp.getItemShowName());
					mImageLoader.displayImage(cp.getItemImages(),
							iv_peijian_add, MainApp.theApp.options);
					add_item_ll.addView(addItemView);
				}
			}
			// The primary item's image loads with the same app-wide options as the added items.
			mImageLoader.displayImage(item.getItemImages(), iv_peijian,
					MainApp.theApp.options);
		} else {
			// No shown item: the placeholder text and its divider replace the content block.
			tv_null.setVisibility(View.VISIBLE);
			view_null_line.setVisibility(View.VISIBLE);
			ll_content.setVisibility(View.GONE);
		}
		LinearLayout ll_delete = (LinearLayout) convertView
				.findViewById(R.id.ll_delete);
		SwipeLayout wipView = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		// One flag drives three things together: whether the row can be swiped, the delete strip
		// and the swipe hint icon.
		if (canChange(bean)) {
			wipView.setSwipeEnabled(true);
			ll_delete.setVisibility(View.VISIBLE);
			iv_swip.setVisibility(View.VISIBLE);
		} else {
			wipView.setSwipeEnabled(false);
			ll_delete.setVisibility(View.GONE);
			iv_swip.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so the captured position is always that of the
		// row being filled; the callback gets the position, not the Parts.
		ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onChangeBrandListener != null) {
					onChangeBrandListener.onChangeBrand(position);
				}
			}
		});
		// Values other than 0 and 1 leave both the icon and the matching text unchanged.
		if (bean.getIsParts() == 0) { // 0不需要匹型号
			iv_shiyong.setBackgroundResource(R.drawable.icon_shiyong);
			tv_peijian_pipei.setVisibility(View.GONE);
		} else if (bean.getIsParts() == 1) { // 1需要匹配型号
			iv_shiyong.setBackgroundResource(R.drawable.icon_more_peijian);
			tv_peijian_pipei.setVisibility(View.VISIBLE);
			tv_peijian_pipei.setText("存在多种规格配件，服务网点将现场确认适用配件");
		}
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

	class ViewHolder {
		private TextView tv_pro_name;
		private TextView tv_pro_dosage;
		private TextView tv_peijian_name;
		private TextView tv_peijian_content;
		private TextView tv_peijian_pipei;
		private ImageView iv_peijian;
		private ImageView iv_shiyong;
		private LinearLayout ll_delete;
	}

	public void setOnChangeBrandListener(OnChangeBrandListener onChangeBrandListener) {
		this.onChangeBrandListener = onChangeBrandListener;
	}

	public interface OnChangeBrandListener {

		void onChangeBrand(int position);
	}

	/**
	 * Orders CarParts by ascending sales price, comparing with < and > so equal prices give 0; any
	 * element that is not a CarParts causes a ClassCastException from the cast.
	 */
	class PricesComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			CarParts parts1 = (CarParts) object1;
			CarParts parts2 = (CarParts) object2;
			return parts1.getSalesPrice() < parts2.getSalesPrice() ? -1
					: parts1.getSalesPrice() > parts2.getSalesPrice() ? 1 : 0;
		}
	}

	/**
	 * Gathers the CarParts a user could switch between. When isParts is 1 and isMoreBrand is
	 * false, it takes the first item of each brand with a non-empty item list. When isParts is 0,
	 * it takes every selected CarParts. Example: two brands, each with items, give two candidates
	 * and a result of true.
	 */
	private boolean canChange(Parts parts) {
		List<CarParts> mpList = new ArrayList<>();
		List<CarParts> mlist = new ArrayList<>();
		if (parts != null && parts.getIsParts() == 1) {
			if (!parts.isMoreBrand()) {
				List<BrandBean> brandList = parts.getSelecItems();
				if (brandList != null) {
					for (int i = 0; i < brandList.size(); i++) {
						if (brandList.get(i).getItemList() != null
								&& brandList.get(i).getItemList().size() > 0) {
							mpList.add(brandList.get(i).getItemList().get(0));
						}
					}
				}
			} else {
					// Only the first selected item is added, so this branch yields at most one
					// candidate and the result then rests on isCanCancel.
					if(parts.getSelectCarPartsList()!=null && parts.getSelectCarPartsList().size() > 0){
						mpList.add(parts.getSelectCarPartsList().get(0));
					}
			}

		} else if (parts != null && parts.getIsParts() == 0) {
			if (parts.getSelectCarPartsList() != null) {
				mpList.addAll(parts.getSelectCarPartsList());
			}
		}
		// More than one candidate, or a cancellable part, enables swiping; one candidate of a
		// non-cancellable part gives false.
		return mpList.size() > 1 || parts.isCanCancel();
	}
}
