/*
 * Shows a paged list of stations for the current city, lets the user tick several, and sends the
 * ticked IDs to the server as stations to follow. onCreate builds the top bar and the list,
 * registers a location listener and fetches page 1. Pull-down, pull-up and the sort radio buttons
 * all lead into getStationList, which shares pageIndex, orderBy and the isRefresh/isLoadMore flags
 * with its asynchronous callback. Each row's ticked state lives on its StationInfoEntity in mList,
 * and count mirrors how many are ticked for the confirm button label. Confirming posts a
 * comma-joined ID string through AddUserStation and closes the screen when the server reports a
 * positive State.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.StattionListAdapter;
import com.mc.bean.StationInfoEntity;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStaticonActivity extends Activity implements View.OnClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private ImageView main_left;
    private TextView main_title;
    private TextView main_right;
    private AbPullToRefreshView mPullRefreshView;
    private RadioGroup rg_select;
    private Button bt_sure;

    /**
     * Backing list shared with the adapter. Pages are appended to it, and it is cleared only when
     * a refresh reply arrives, so adapter positions match indices here.
     */
    private List<StationInfoEntity> mList = new ArrayList<StationInfoEntity>();
    private StattionListAdapter adapter;
    /**
     * Set just before a request and read by its callback to decide whether to clear the list and
     * which pull indicator to finish.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    private ListView lv_shop;
    String locationCity;
    private View topView;
    /**
     * Number of ticked rows. Item clicks keep it in step, and a refresh reply resets it to 0 along
     * with the list. Loading more only appends rows, so existing ticks and the count carry over.
     */
    private int count;
    /**
     * 1-based page sent to the server. Refresh resets it to 1, a footer load raises it before
     * requesting, and a failed footer load lowers it back.
     */
    private int pageIndex = 1;
    /**
     * 1 sorts by distance (the default) and 2 by score. The radio group sets it.
     */
    private int orderBy = 1;
    private TextView tv_gps;
    private StationCityLocationListener locationListener = new StationCityLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_station_list_layout);

        initTopBar();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The location client is the app's own (MainApp keeps it running); only this screen's
        // listener is removed.
        MainApp.theApp.mLocationClient.unRegisterLocationListener(locationListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initTopBar() {
        main_left = (ImageView) findViewById(R.id.main_left);
        main_title = (TextView) findViewById(R.id.main_title);
        main_right = (TextView) findViewById(R.id.main_right);

        // The right label later shows the located district and opens the city picker when tapped.
        main_right.setVisibility(View.VISIBLE);
        main_title.setText("添加网点");

        main_left.setOnClickListener(this);
        main_right.setOnClickListener(this);
    }

    private void initView() {
        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_sure.setVisibility(View.VISIBLE);
        bt_sure.setOnClickListener(this);

        mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));

        // Inflated without a parent and added as the list header, so list positions are one ahead
        // of mList indices.
        topView = LayoutInflater.from(this).inflate(R.layout.list_top_select_shop, null);
        tv_gps = (TextView) topView.findViewById(R.id.tv_gps);
        rg_select = (RadioGroup) topView.findViewById(R.id.rg_select);
        // orderBy is set before onHeaderRefresh, so the refresh request already carries the new
        // sort order.
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_score:
                    orderBy = 2;
                    onHeaderRefresh(mPullRefreshView);
                    break;
                case R.id.rb_distance:
                    orderBy = 1;
                    onHeaderRefresh(mPullRefreshView);
                    break;

                }
            }
        });
        lv_shop = (ListView) findViewById(R.id.lv_shop);
        lv_shop.addHeaderView(topView);

        adapter = new StattionListAdapter(this, mList, 2);
        lv_shop.setAdapter(adapter);
        lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // position 0 is the header view, list items start at 1
                if (arg2 < 1) {
                    return;
                }
                // Toggles the tapped row. For example, tapping position 3 flips mList[2] and moves
                // count by one in the same direction, so count stays equal to the number of ticked
                // entries.
                if (mList.get(arg2 - 1).isSelect()) {
                    mList.get(arg2 - 1).setSelect(false);
                    count--;
                } else {
                    mList.get(arg2 - 1).setSelect(true);
                    count++;
                }
                adapter.notifyDataSetChanged();
                bt_sure.setText("确定（" + count +"）");
            }
        });

        // A new listener is registered each time this screen is created and removed in onDestroy;
        // location updates set the GPS text and the top-right city label meanwhile.
        MainApp.theApp.mLocationClient.registerLocationListener(locationListener);
        MainApp.theApp.mLocationClient.start();

        // Only this first load passes true for isShow. Later pull-driven loads pass false.
        getStationList(StaticMember.currentCityId, MainApp.theApp.lng, MainApp.theApp.lat, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_sure:
            // count being zero means nothing is ticked, so no request is sent.
            if (count == 0) {
                Toast.makeText(this, "请选择需关注的网点", Toast.LENGTH_SHORT).show();
            } else {
                StringBuilder sb = new StringBuilder();
                for (StationInfoEntity bean : mList) {
                    if (bean.isSelect()) {
                        sb.append(bean.getStationID()).append(",");
                    }
                }
                if (sb.length() > 0) {
                    // Drops the trailing comma, so three selected stations with IDs 4, 7 and 9 are
                    // sent as "4,7,9". The length check is a second guard against an empty
                    // selection.
                    AddUserStation(sb.substring(0, sb.length() - 1).toString());
                } else {
                    Toast.makeText(this, "请选择需关注的网点", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.main_left:
            finish();
            break;
        // The label that the location listener fills with the district name opens the city picker.
        case R.id.main_right:
            Intent intent = new Intent(this, SelectCityActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The page is advanced before the request. If the reply is null, the callback undoes this
        // so the same page is asked for again.
        isLoadMore = true;
        pageIndex++;
        getStationList(StaticMember.currentCityId, MainApp.theApp.lng, MainApp.theApp.lat, false);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The list is not cleared here. Clearing waits for a successful reply, and a null reply
        // leaves the old rows in place.
        isRefresh = true;
        pageIndex = 1;
        getStationList(StaticMember.currentCityId, MainApp.theApp.lng, MainApp.theApp.lat, false);
    }

    /**
     * Builds parallel key and value arrays, with every value turned into a string. The same arrays
     * go both into the URL through getParams and to postForString. The callback runs after the
     * reply and uses whatever pageIndex and flags are current at that moment.
     */
    private void getStationList(int areaID, double lng, double lat, boolean isShow) {

        HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {

            @Override
            public void onResult(String result) {
                if (result == null) {
                    // The pull view is finished either way; a failed page is asked for again by
                    // the next footer load.
                    if (isLoadMore) {
                        pageIndex--;
                    }
                    isRefresh = false;
                    isLoadMore = false;
                    mPullRefreshView.onHeaderRefreshFinish();
                    mPullRefreshView.onFooterLoadFinish();
                    Toast.makeText(AddStaticonActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
                } else {
                    // A refresh clears the old rows only when the reply arrives, so the list stays
                    // visible while the request is in flight. Both flags are reset so the
                    // following block does not also fire for the same reply; a footer load still
                    // pending is finished with them.
                    if (isRefresh) {
                        if (isLoadMore) {
                            mPullRefreshView.onFooterLoadFinish();
                        }
                        isRefresh = false;
                        isLoadMore = false;
                        mList.clear();
                        count = 0;
                        bt_sure.setText("确定（" + count +"）");
                        mPullRefreshView.onHeaderRefreshFinish();
                    }
                    if (isLoadMore) {
                        isRefresh = false;
                        isLoadMore = false;
                        mPullRefreshView.onFooterLoadFinish();
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        String body = json.getString("body");
                        // An empty body or "[]" means there are no rows to add, so only a toast is
                        // shown. After a refresh this leaves the list empty, because it was
                        // already cleared above.
                        if (!TextUtils.isEmpty(body) && !("[]").equals(body)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<StationInfoEntity>>() {
                            }.getType();
                            // Gson reads the body's JSON array into entities through the
                            // TypeToken. A null result adds nothing.
                            List<StationInfoEntity> tempList = gson.fromJson(body, type);
                            if (tempList != null) {
                                mList.addAll(tempList);
                            }
                        } else {
                            Toast.makeText(AddStaticonActivity.this, "没有更多网点!", Toast.LENGTH_SHORT).show();
                        }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Keys and values are matched by position, so both arrays must keep the same order and
        // length. IP is always sent empty.
        String[] key = { "areaID", "lng", "lat", "IP", "orderBy", "pageIndex" };
        String[] value = { areaID + "", lng + "", lat + "", "", orderBy + "", pageIndex + "" };
        String url = AppDefs.getPostURL(AppDefs.GETSTATIONLIST,
                URLString.getParams(key, value));
        httpRequest.postForString(url, key, value, isShow);
    }

    /**
     * Receives the comma-separated station IDs built in onClick and sends them with the current
     * user's ID. A positive State closes the screen, and any other value keeps it open with a
     * failure toast.
     */
    private void AddUserStation(String ids) {


        HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {

            @Override
            public void onResult(String result) {

                if (result == null) {
                    Toast.makeText(AddStaticonActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The body field holds JSON text rather than a nested object, so it is
                        // parsed a second time to reach State.
                        json = new JSONObject(json.getString("body"));
                        int State = json.getInt("State");
                        if (State > 0) {
                            Toast.makeText(AddStaticonActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(AddStaticonActivity.this, "添加失败!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The user ID is read from MainApp.userid when the request is built.
        String[] key = { "userID", "stationID" };
        String[] value = { MainApp.userid + "", ids };
        String url = AppDefs.getPostURL(AppDefs.ADDUSERATTENTIONSTATION,
                URLString.getParams(key, value));
        httpRequest.postForString(url, key, value, true);
    }

    /**
     * A non-static inner class, so it can reach this activity's views and fields. onDestroy
     * unregisters it from the shared client.
     */
    public class StationCityLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // An empty district shows the tv_gps hint and leaves the right label unchanged. A
            // non-empty district hides the hint and replaces the label text with the district.
            locationCity = location.getDistrict();
            if (TextUtils.isEmpty(locationCity)) {
                tv_gps.setVisibility(View.VISIBLE);
            } else {
                tv_gps.setVisibility(View.GONE);
                main_right.setText(locationCity);
            }

        }

    }
}
