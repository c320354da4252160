/*
 * Shows the details of one saved car model, whose ID comes from the launching intent, and lets the
 * user set it as the default car or delete it. onCreate builds the views and the delete dialog,
 * then posts a detail request whose callback fills curBean and the labels. curBean stays null
 * until that response arrives, and the "complete info" and "set default" clicks do nothing while
 * it is null. Set-default and delete send their own requests. On success they update the stored
 * default car and the StaticMember copies, and delete also closes the screen.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailActivity extends Activity implements View.OnClickListener {
	private TextView tv_maintenance;// 保养手册
	private RelativeLayout rl_car_services;// 车辆服务记录
	/**
	 * Read once from the intent extra, or 0 when the extra is absent. Every request and every
	 * launched screen uses this value.
	 */
	private int userAutoModelID;
	private Button bt_default;// 设为默认车型
	private ImageView main_left;
	private ImageView iv_car;
	private ImageView iv_complete;
	private TextView tv_default;
	private TextView tv_car_info;
	private TextView tv_car_dec;
	private TextView tv_services_count;
	private TextView main_title;
	private Button bt_delete;
	/**
	 * Assigned only in the detail callback. The set-default callback reads it, which is safe only
	 * because onClick refuses that action while it is null.
	 */
	private MyCarBean curBean;
	private TextView tv_car_params;// 车辆参数
	private RelativeLayout rl_carinfo;// 完善车辆信息
	/**
	 * Created once in initDialog. Its positive button is the only path that reaches deleteCar.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_car_detail_layout);
		// A missing extra still sends a request, with ID 0.
		userAutoModelID = getIntent().getIntExtra("userAutoModelID", 0);
		initTopBar();
		initView();

		String postUrl = AppDefs.GETSSERAUTOMODELDETAIL;
		String getParams = "userAutoModelID=" + userAutoModelID;
		String url = AppDefs.getPostURL(postUrl, getParams);
		// The ID travels twice: once in the query string built here, and once as a posted form
		// field inside getCarDetail.
		getCarDetail(url, userAutoModelID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView() {
		iv_car = (ImageView) findViewById(R.id.iv_car);
		iv_complete = (ImageView) findViewById(R.id.iv_complete);
		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_car_info = (TextView) findViewById(R.id.tv_car_info);
		tv_car_dec = (TextView) findViewById(R.id.tv_car_dec);
		tv_services_count = (TextView) findViewById(R.id.tv_services_count);
		tv_maintenance = (TextView) findViewById(R.id.tv_maintenance);
		tv_maintenance.setOnClickListener(this);
		bt_default = (Button) findViewById(R.id.bt_default);
		bt_default.setOnClickListener(this);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		bt_delete.setOnClickListener(this);

		tv_car_params = (TextView) findViewById(R.id.tv_car_params);
		tv_car_params.setOnClickListener(this);
		rl_carinfo = (RelativeLayout) findViewById(R.id.rl_carinfo);
		rl_carinfo.setOnClickListener(this);
		rl_car_services = (RelativeLayout) findViewById(R.id.rl_car_services);
		rl_car_services.setOnClickListener(this);

		// Built here so the bt_delete case can show it directly, with no null check.
		initDialog();

	}

	private void initDialog() {
		dialog = new AlertDialog.Builder(this)
				.setMessage("请确认是否删除？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only starts the request. The dialog closes at once, and success
								// or failure is reported later by deleteCar's callback.
								deleteCar();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("车型详情");
		main_left.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_carinfo:
			// 完善车辆信息
			if (curBean == null) {
				break;
			}
			Intent intent1 = new Intent(CarDetailActivity.this,
					CarInfoActivity.class);
			intent1.putExtra("userAutoModelID", userAutoModelID);
			intent1.putExtra("year", curBean.getStartYear());
			startActivity(intent1);
			break;
		case R.id.tv_maintenance:
			// 保养手册
			Intent intent2 = new Intent(CarDetailActivity.this,
					WebViewActivity.class);
			intent2.putExtra("title", "保养手册");
			intent2.putExtra("url",
					"http://wx.autoapp.example/webview/maintenanceManual.html?userautoid="
							+ userAutoModelID);
			startActivity(intent2);
			break;
		case R.id.tv_car_params:
			// 车辆参数
			Intent intent5 = new Intent();
			intent5.setClass(CarDetailActivity.this, WebViewActivity.class);
			intent5.putExtra("title", "车辆参数");
			intent5.putExtra("url", "http://wx.autoapp.example/webview/myCarParams.html");
			// Unlike the maintenance-manual case, the ID is passed as a separate extra instead of
			// in the URL query.
			intent5.putExtra("autoid", userAutoModelID);
			intent5.putExtra("from", 12);
			startActivity(intent5);
			break;
		case R.id.rl_car_services:
			// 服务记录
			Intent intent3 = new Intent(CarDetailActivity.this,
					WebViewActivity.class);
			intent3.putExtra("title", "服务记录");
			intent3.putExtra("from", 9);
			intent3.putExtra("url", "http://wx.autoapp.example/webview/serviceRecord.html");
			intent3.putExtra("userautomodelid", userAutoModelID);

			startActivity(intent3);
			break;
		case R.id.bt_delete:
			// Nothing is sent until the user confirms in the dialog.
			dialog.show();

			break;
		case R.id.bt_default:
			// 设为默认车型
			if (curBean == null) {
				break;
			}
			setCarDefault(userAutoModelID);
			break;
		case R.id.main_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the detail request. A null result means the network call failed and shows a toast.
	 * Otherwise the "body" field is taken as text and mapped by Gson onto MyCarBean, which drives
	 * every label on the screen.
	 */
	private void getCarDetail(String url, int userautoid) {
		HttpRequest httpRequest = new HttpRequest(CarDetailActivity.this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(CarDetailActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								String body = json.getString("body");
								Gson gson = new Gson();
								Type type = new TypeToken<MyCarBean>() {
								}.getType();
								curBean = gson.fromJson(body, type);
								// If Gson yields null, the views keep their layout defaults and
								// the gated clicks stay inert.
								if (curBean != null) {
									ImageLoader.getInstance().displayImage(
											curBean.getAutoModelImage(),
											iv_car, MainApp.theApp.options);
									if (curBean.isDefault()) {
										tv_default.setVisibility(View.VISIBLE);
									} else {
										tv_default.setVisibility(View.GONE);

									}

									// For example, brand A, model B and start year 2015 render as
									// "A B 2015年产".
									tv_car_info.setText(curBean
											.getAutoBrandName()
											+ " "
											+ curBean.getAutoModelName()

											+ " "
											+ curBean.getStartYear() + "年产");
									// A complete record shows the plate number and hides the
									// prompt icon. An incomplete one shows the prompt text and the
									// icon.
									if (curBean.isComplete()) {
										tv_car_dec.setText(curBean
												.getPlateNumber());
										iv_complete.setVisibility(View.GONE);
									} else {
										tv_car_dec.setText("未完善车辆信息");
										iv_complete.setVisibility(View.VISIBLE);

									}
									tv_services_count.setText(curBean
											.getServercount() + "条");

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

		// Parallel arrays: key[i] is posted with value[i].
		String[] key = { "userAutoModelID" };
		String[] value = { userautoid + "" };
		httpRequest.postForString(url, key, value, true);

	}

	/**
	 * Asks the server to mark this car as the user's default. A body State of 1 means success. Any
	 * other value shows the server's ErrMsg.
	 */
	private void setCarDefault(int userAutoModelID) {

		HttpRequest httpRequest = new HttpRequest(CarDetailActivity.this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(CarDetailActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								if (res.getInt("State") == 1) {
									tv_default.setVisibility(View.VISIBLE);
									tv_default.setText("默认车型");
									Toast.makeText(CarDetailActivity.this,
											"设置默认车型成功！", Toast.LENGTH_SHORT).show();
									// The saved default car and the in-memory StaticMember values
									// are updated together, so both hold the same ID and year.
									MainApp.theApp.mLoginUtils
											.saveUserDefaultCar(curBean
													.getAutoModelName(),
													curBean.getStartYear(),
													curBean.getUserAutoModelID());
									StaticMember.userautoModelID = curBean
											.getUserAutoModelID();
									StaticMember.userautoModelyear = curBean
											.getStartYear();

								} else {
									Toast.makeText(CarDetailActivity.this,
											res.getString("ErrMsg"), Toast.LENGTH_SHORT).show();

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		// Both the logged-in user ID and the car ID are needed here, unlike the other two
		// requests.
		String[] key = { "userID", "userAutoModelID" };
		String[] value = { MainApp.userid + "", userAutoModelID + "" };
		// URLString.getParams encodes the same pairs into the query string, and they are also
		// posted as form fields.
		String url = AppDefs
				.getPostURL(
						AppDefs.SETDEFAULTAUTOMODEL,
						URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);

	}

	/**
	 * Deletes this car on the server. Only reached from the dialog's confirm button.
	 */
	private void deleteCar() {

		HttpRequest httpRequest = new HttpRequest(CarDetailActivity.this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(CarDetailActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								if (res.getInt("State") == 1) {
									// If the deleted car was the stored default, the stored
									// default is cleared to an empty name, an empty year and ID 0.
									// The static copies are reset to match, so nothing refers to a
									// car that no longer exists.
									if (userAutoModelID == MainApp.theApp.mLoginUtils
											.getUserAutoModelId()) {
										MainApp.theApp.mLoginUtils
												.saveUserDefaultCar("", "", 0);
										StaticMember.userautoModelID = 0;
										StaticMember.userautoModelyear = "";
									}
									Toast.makeText(
											CarDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT)
											.show();
									// On success the detail screen closes, because there is
									// nothing left to show.
									finish();
								} else {
									// On failure the screen stays open and shows the server's
									// ErrMsg.
									Toast.makeText(CarDetailActivity.this,
											res.getString("ErrMsg"), Toast.LENGTH_SHORT).show();

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		String[] key = { "userAutoModelID" };
		String[] value = { userAutoModelID + "" };
		String url = AppDefs
				.getPostURL(
						AppDefs.DELETEUSERAUTOMODEL,
						URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);

	}

}
