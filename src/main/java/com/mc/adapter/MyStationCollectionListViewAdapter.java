/*
 * Shows the user's followed stations as swipeable rows and lets each row be unfollowed.
 * BaseSwipeAdapter calls generateView to inflate a row and fillValues to bind it: an image, the
 * name, the review count, the joined address and the rating. Tapping a row's delete area sends the
 * user and station IDs to a remove endpoint. When the response body reports State 1, the station
 * is taken out of the list and the view refreshed. The list is the caller's own object, held by
 * reference, so removals also change the caller's list.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.StationInfoEntity;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.swipelayout.BaseSwipeAdapter;
import com.mc.swipelayout.SimpleSwipeListener;
import com.mc.swipelayout.SwipeLayout;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStationCollectionListViewAdapter extends BaseSwipeAdapter {

	/**
	 * The caller's list itself, not a copy; deleteStation removes entries from it directly.
	 */
	private List<StationInfoEntity> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Context mContext;

	public MyStationCollectionListViewAdapter(Context context, List<StationInfoEntity> data) {
		mContext = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same id, and generateView looks the SwipeLayout up through this
		// method.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.swipelv_list_item_my_collection_station, null);
		SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		StationInfoEntity bean = mList.get(position);
		ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
		TextView tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
		TextView tv_evaluate_count = (TextView) convertView.findViewById(R.id.tv_evaluate_count);
		TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		RatingBar rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
		mImageLoader.displayImage(bean.getImages(), iv_shop, MainApp.theApp.options);
		tv_shopname.setText(bean.getStationName());
		// The review count is followed by a unit suffix.
		tv_evaluate_count.setText(bean.getEvaluateCount() + "条");
		// The four address parts are joined with no separator, from province down to street
		// address.
		tv_address.setText(bean.getProvinceName() + bean.getCityName() + bean.getDistrictName() + bean.getAddress());
		rb_score.setRating(bean.getEvaluate());
		LinearLayout ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is the one captured when this row was last bound; deleteStation
				// reads the station at that index when tapped.
				deleteStation(position);
			}
		});
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows instead of failing.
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

	private void deleteStation(final int position){
		// The entity is captured now so the callback can find and remove this exact object even if
		// indices have changed by the time the response arrives.
		final StationInfoEntity station = mList.get(position);
		HttpRequest httpRequest = new HttpRequest(mContext, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				// A null result is treated as a network failure, and the list is left untouched.
				if (result == null) {
					Toast.makeText(mContext, "网络不稳定！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// The "body" field holds a JSON document as a string, so it is parsed a
						// second time to reach State and ErrMsg.
						JSONObject res = new JSONObject(json.getString("body"));
						if (res.getInt("State") == 1) {
							Toast.makeText(mContext, "取消关注成功！", Toast.LENGTH_SHORT).show();
							// The station is found again by identity, as another removal may have
							// shifted the list since the row was bound.
							int index = mList.indexOf(station);
							mList.remove(station);
							notifyDataSetChanged();
							// The swipe is closed at the index the station held before removal,
							// after the data change has been announced.
							closeItem(index);
						} else {
							Toast.makeText(mContext, res.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, so the row stays and no message is shown.
						e.printStackTrace();
					}
				}
			}
		});
		String[] key = { "userID", "stationID" };
		// The numeric IDs are turned into strings so they can sit in the same arrays as the keys,
		// matched by index.
		String[] value = { new StringBuilder().append(MainApp.userid).toString(),
				new StringBuilder().append(station.getStationID()).toString() };
		// The same key/value pairs are encoded into the URL and also passed to postForString as
		// fields.
		String url = AppDefs.getPostURL(AppDefs.REMOVEUSERATTENTIONSTATION, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
}
