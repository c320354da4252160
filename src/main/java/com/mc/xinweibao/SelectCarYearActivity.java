/*
 * Lists the model years for one car series and displacement, fetched by a POST in onCreate, and
 * reacts to a tapped year by fetching the models for that series, displacement and year. If more
 * than one model comes back, the list goes to SelectCarSmallSeriesActivity for the user to choose.
 * With one or zero models the car is saved here: as a tourist car through mLoginUtils when
 * MainApp.userid is below 1, otherwise by an add-model request whose answer feeds a set-default
 * request. A successful save finishes every activity in MainApp.selectCarACList, which this screen
 * joins in onCreate, so the whole selection flow closes at once.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.AutoModel;
import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarYearActivity extends Activity implements View.OnClickListener{
    private int autoSeriesID;
    private String displacement;
    private String autoBrandName,autoSeriesName;
    /**
     * Backing list of the adapter: answers refill it in place and then call notifyDataSetChanged,
     * so it must never be replaced by a new list.
     */
    private List<String> yearList = new ArrayList<String>();
    /**
     * Shared by every tap and cleared at each model answer; it is an ArrayList so it can be put
     * into the Bundle as a Serializable.
     */
    private ArrayList<AutoModel> modelList = new ArrayList<AutoModel>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    /**
     * Only read to be forwarded to SelectCarSmallSeriesActivity.
     */
    private int from;
    // 选择车辆顶部UI
    private ImageView main_left;
    private TextView main_title;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_select_car_info_layout);
        // Registering here lets a later successful save close this screen along with the rest of
        // the flow.
        MainApp.selectCarACList.add(SelectCarYearActivity.this);
        // A missing extra gives 0, which is still sent as "0" in both requests.
        autoSeriesID = getIntent().getIntExtra("autoSeriesID", 0);
        from = getIntent().getIntExtra("from", 0);
        displacement = getIntent().getStringExtra("displacement");
        autoBrandName = getIntent().getStringExtra("autoBrandName");
        autoSeriesName = getIntent().getStringExtra("autoSeriesName");
        
        initTopBar();
        
        list = (ListView)findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, R.layout.list_item_car_info, yearList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String[] key = new String[] { "autoSeriesID", "displacement",
                        "year" };
                // The tapped position indexes yearList directly because the adapter shows that
                // list in its own order.
                String value[] = new String[] { autoSeriesID + "", displacement, yearList.get(arg2) };
                String url = AppDefs.getPostURL(
                        AppDefs.GETMODELBYPARAMS,
                        URLString.getParams(key, value));
                // 查询车款
                getmodelbyparams(url, autoSeriesID, displacement, yearList.get(arg2));
            }
        });
        
        String[] key = new String[] { "autoSeriesID", "displacement" };
        String value[] = new String[] { autoSeriesID + "", displacement};
        String url = AppDefs.getPostURL(AppDefs.GETCARYEAR, URLString.getParams(key, value));
        // 查询年款
        getCarYear(url, autoSeriesID, displacement);
    }

    private void initTopBar(){
        main_left = (ImageView) findViewById(R.id.main_left);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("选择年份");
        main_left.setOnClickListener(this);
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
		UmengClick.umengClick44_45_46_47(46, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;

		default:
			break;
		}
	}

    /**
     * 获得车辆年份信息
     */
    private void getCarYear(String url, int autoSeriesID, String displacement) {
        HttpRequest httpRequest = new HttpRequest(SelectCarYearActivity.this, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				if (result==null) {
					Toast.makeText(SelectCarYearActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
				}else {
					try {
                        // getString throws JSONException when "body" is missing; the catch below
                        // then leaves the shown years unchanged.
                        String body = new JSONObject(result).getString("body");
						// An empty body or "[]" also keeps the previous years on screen.
						if (!TextUtils.isEmpty(body)&&!"[]".equals(body)) {
							Gson gson = new Gson();
							Type type=new TypeToken<List<String>>(){}.getType();
                            List<String> templist = gson.fromJson(body, type);
							if (templist!=null) {
								yearList.clear();
								yearList.addAll(templist);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
        httpRequest.postForString(url, new String[] { "autoSeriesID", "displacement" }, new String[] { autoSeriesID + "", displacement }, true);
    }

    /**
     * 获得车型信息
     */
    private void getmodelbyparams(String url, int autoSeriesID, String displacement, final String year) {
        HttpRequest httpRequest = new HttpRequest(SelectCarYearActivity.this, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				if (result==null) {
					Toast.makeText(SelectCarYearActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
				}else {
					try {
                        // A missing "body" throws here, before the clear, so the models of the
                        // earlier tap are kept in that case.
                        String body = new JSONObject(result).getString("body");
						// The models of an earlier tap are dropped, so an empty answer leaves
						// none.
						modelList.clear();
						if (!TextUtils.isEmpty(body)&&!"[]".equals(body)) {
							Gson gson = new Gson();
							Type type=new TypeToken<List<AutoModel>>(){}.getType();
                            List<AutoModel> templist = gson.fromJson(body, type);
							if (templist!=null) {
								modelList.addAll(templist);
							}
						}
						
						// Example: two models open the next screen; one model gives its
						// autoModelID; zero models leave autoModelID at 0 and still save.
						if (modelList.size() > 1) {
							// 选择年款车型
							Intent intent = new Intent(SelectCarYearActivity.this,
                                    SelectCarSmallSeriesActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("models", modelList);
							intent.putExtras(b);
							intent.putExtra("year", year);
							intent.putExtra("autoBrandName", autoBrandName);
							intent.putExtra("autoSeriesName", autoSeriesName);
							intent.putExtra("displacement", displacement);
							intent.putExtra("from", from);
							startActivity(intent);
						} else {
							int autoModelID = 0;
							if (modelList.size() == 1) {
								autoModelID = modelList.get(0).getAutoModelID();
							}
							// A userid below 1 takes the local tourist path, with no network call.
							if (MainApp.userid < 1) {
								MyCarBean carBean = new MyCarBean();
								carBean.setAutoBrandName(autoBrandName);
								// A zero-model answer has no model name to add.
								carBean.setAutoModelName(autoSeriesName
										+ (modelList.size() == 1 ? modelList.get(0).getAutoModelName() : ""));
								carBean.setUserAutoModelID(autoModelID);
								carBean.setStartYear(year);
                                // These statics are written before saveTouristCar reports its
                                // result, so they hold the new values even when the save returns
                                // false.
                                StaticMember.autoModelID = autoModelID;
                                StaticMember.autoModelyear = year;
								if (MainApp.theApp.mLoginUtils
										.saveTouristCar(carBean)) {
                                    // Finishes each listed activity, this one included, skipping
                                    // null entries.
                                    for (Activity ac : MainApp.selectCarACList) {
                                        if (ac != null)
                                            ac.finish();
                                    }
                                } else {
									Toast.makeText(
											SelectCarYearActivity.this,
											"保存车型失败", Toast.LENGTH_SHORT).show();
								}

							} else {
								// 添加车型
								String[] key = new String[] { "autoModelID",
										"userID", "year" };
								String value[] = new String[] {
										autoModelID + "", MainApp.userid + "",
										year };
								String url = AppDefs.getPostURL(AppDefs.ADDUSERAUTOMODEL,
										URLString.getParams(key, value));
								// addCar passes a positive State from its answer to setCarDefault
								// as the new user model ID.
								addCar(url,  autoModelID, year);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
        // The same three parameters that the caller put into the URL are sent again as the POST
        // fields.
        String[] key = new String[] { "autoSeriesID", "displacement", "year" };
        String value[] = new String[] { autoSeriesID + "", displacement, year};
        httpRequest.postForString(url, key, value, false);
    }

    /**
     * 添加车
     */
    private void addCar(String url, int autoModelID, final String year) {
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(SelectCarYearActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
				} else {
					try {
                        JSONObject json = new JSONObject(result);
						// "body" holds a JSON string, so it is parsed a second time to read State
						// and ErrMsg.
						JSONObject res = new JSONObject(json.getString("body"));
						int state = res.getInt("State");
						// A State of 0 or below is shown to the user as the server's ErrMsg; a
						// missing ErrMsg throws and only prints the stack trace.
						if (state > 0) {
							setCarDefault(state, year);
						} else {
							String ErrMsg = res.getString("ErrMsg");
							Toast.makeText(SelectCarYearActivity.this,
									ErrMsg, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
        httpRequest.postForString(url, new String[] { "autoModelID", "userID", "year" }, new String[] { autoModelID + "",  MainApp.userid + "", year}, false);
    }
	
	/**
     * 设置车默认
     */
    private void setCarDefault(final int id, final String year) {
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {

				if (result == null) {
					Toast.makeText(SelectCarYearActivity.this, "网络不稳定！",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
                        JSONObject json = new JSONObject(result);
						JSONObject res = new JSONObject(json.getString("body"));
						int state = res.getInt("State");
						// Only State 1 is acted on; any other value, or a null body field, ends
						// with no message shown.
						if (state == 1) {
							StaticMember.userautoModelID = id;
                            StaticMember.userautoModelyear = year;

                            // Example label: brand "A", series "B", displacement "1.6", year
                            // "2015" are stored as "A B 1.6 2015".
                            MainApp.theApp.mLoginUtils.saveUserDefaultCar(autoBrandName+" "+autoSeriesName+" "+displacement+" "+year,year,id);

                            for (Activity ac : MainApp.selectCarACList) {
                                if (ac != null)
                                    ac.finish();
                            }
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
        String[] key = new String[] { "userID", "userAutoModelID" };
        String[] value = new String[] { MainApp.userid + "", id + "" };
        // The same userID and userAutoModelID pair goes both into the URL and into the POST
        // fields.
        String url = AppDefs.getPostURL(AppDefs.SETDEFAULTAUTOMODEL, URLString.getParams(key, value));
        httpRequest.postForString(url, key, value, true);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
