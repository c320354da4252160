/*
 * Shows the user's cars in a swipeable list where each row can reveal a delete action.
 * BaseSwipeAdapter calls generateView to inflate a row and fillValues to bind one car into it. A
 * delete tap goes one of two ways: for a logged-in user deleteCar posts a delete request and
 * removes the row only on success, and for a tourist the row is dropped locally. The car list is
 * held by reference and changed in place, and after each removal notifyDataSetChanged runs before
 * closeItem.
 */
package com.mc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.swipelayout.BaseSwipeAdapter;
import com.mc.swipelayout.SimpleSwipeListener;
import com.mc.swipelayout.SwipeLayout;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarsListViewAdapter extends BaseSwipeAdapter {

	private Context mContext;
	private List<MyCarBean> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MyCarsListViewAdapter(Context context, List<MyCarBean> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// generateView uses this same id to find the SwipeLayout, so it must match the swipe
		// container in the row layout for every position.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.swipelv_list_item_my_car, null);
		SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		// onOpen is empty, so opening a row triggers no extra action.
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {

		MyCarBean bean = mList.get(position);

		ImageView iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
		ImageView iv_complete = (ImageView) convertView
				.findViewById(R.id.iv_complete);
		TextView tv_default = (TextView) convertView
				.findViewById(R.id.tv_default);
		TextView tv_car_info = (TextView) convertView
				.findViewById(R.id.tv_car_info);
		TextView tv_car_dec = (TextView) convertView
				.findViewById(R.id.tv_car_dec);

		// The image loads asynchronously with the shared display options held on the app instance.
		mImageLoader.displayImage(bean.getAutoModelImage(), iv_car,
				MainApp.theApp.options);
		
		Log.d("haijiang", "bean.getAutoModelImage()==" + bean.getAutoModelImage());

		// Both branches set visibility, so nothing from an earlier binding of this view carries
		// over.
		if (bean.isDefault()) {
			tv_default.setVisibility(View.VISIBLE);
		} else {
			tv_default.setVisibility(View.GONE);
		}

		// For example, brand "A", model "B" and start year 2015 give "A B 2015年产".
		tv_car_info.setText(bean.getAutoBrandName() + " "
				+ bean.getAutoModelName() + " " + bean.getStartYear() + "年产");

		// A complete car shows its plate number and hides the incomplete marker; otherwise
		// placeholder text is shown and the marker is visible.
		if (bean.isComplete()) {
			tv_car_dec.setText(bean.getPlateNumber());
			iv_complete.setVisibility(View.GONE);
		} else {
			tv_car_dec.setText("未完善车辆信息");
			iv_complete.setVisibility(View.VISIBLE);

		}

		LinearLayout ll_delete = (LinearLayout) convertView
				.findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A logged-in user's row stays in place until the server confirms the delete in
				// deleteCar.
				if (MainApp.userid > 0) {// 登录
					// The car id goes into the URL query here and is sent again as a POST field
					// inside deleteCar.
					String defurl = AppDefs
							.getPostURL(
									AppDefs.DELETEUSERAUTOMODEL,
									"userAutoModelID="
											+ mList.get(position)
													.getUserAutoModelID());
					deleteCar(defurl, position);
				} else {// 游客
					// Tourist path: there is no server call. A new empty bean is passed to
					// saveTouristCar, the static model id and year are reset, and the row is
					// removed at the position captured when the row was bound.
					MyCarBean bean = new MyCarBean();
					MainApp.theApp.mLoginUtils.saveTouristCar(bean);
					StaticMember.autoModelID = 0;
					StaticMember.autoModelyear = "";
					mList.remove(position);
					notifyDataSetChanged();
					closeItem(position);
				}

			}
		});

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem returns null in the same case.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when a car is removed.
		return position;
	}

	
	/**
	 * 删除车
	 */
	private void deleteCar(String url, final int position) {
		// The car object is captured before the request, so the response handler acts on this car
		// even if the list changes while the request is running.
		final MyCarBean mb = mList.get(position);
		HttpRequest httpRequest = new HttpRequest(mContext,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {

						// A null result is treated as a network failure.
						if (result == null) {
							Toast.makeText(mContext, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {

							try {
								JSONObject json = new JSONObject(result);

								// The "body" field is itself a JSON string and is parsed a second
								// time; State 1 means success, and any other value shows the
								// server's ErrMsg.
								JSONObject res = new JSONObject(json
										.getString("body"));
								if (res.getInt("State") == 1) {
									
									// The car is the one bound at tap time, found again by identity
									// below, as the list may have shrunk meanwhile.
									int index = mList.indexOf(mb);

									// If the deleted car is the stored default car, the saved
									// default and the static default fields are cleared.
									if (mb.getUserAutoModelID() == MainApp.theApp.mLoginUtils
											.getUserAutoModelId()) {
										MainApp.theApp.mLoginUtils
												.saveUserDefaultCar("", "", 0);
										StaticMember.userautoModelID = 0;
										StaticMember.userautoModelyear = "";
									}

									// The car is removed by object rather than by the original
									// position.
									mList.remove(mb);
									notifyDataSetChanged();
									closeItem(index);
									Toast.makeText(mContext, "删除成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								// Malformed JSON shows the same toast as a null response.
								e.printStackTrace();
								Toast.makeText(mContext, "网络不稳定！",
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
		httpRequest.postForString(url,
				new String[] { "userAutoModelID" },
				new String[] { mb.getUserAutoModelID() + "" },
				true);

	}
	
}
