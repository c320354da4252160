/*
 * Signs a user in with a phone number and an SMS code. The send link requests a code and starts a
 * 60-second countdown that blocks resending. The login button posts the phone, the code, a source
 * value of 3 and the device id. A positive State in the reply becomes the user id and is saved
 * with the phone. If a tourist car is stored, it is then added to the account through addCar and
 * made the default through setCarDefault before the screen closes; otherwise the screen closes at
 * once. Each callback reads State from a JSON object that the reply holds as a string under
 * "body".
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.StrUtil;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.mc.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageView main_left;
	private TextView main_title, main_right, tv_send;
	private ClearEditText et_phone, et_code;
	/**
	 * phone and code hold the field values read at the last button press. deviceId is read once in
	 * onCreate and sent as toPhone with every login request.
	 */
	private String phone, deviceId, code;
	private Button bt_login;
	/**
	 * True while a code may be requested. The countdown sets it to false on every tick and back to
	 * true when it finishes, so taps on tv_send during the 60 seconds do nothing.
	 */
	private boolean flag = true;
	private MyCount myCount;
	/**
	 * Intent extra "from", which is 0 when absent. A value of 2 makes setCarDefault set RESULT_OK
	 * before finishing.
	 */
	private int from;
	private LinearLayout rl_provision;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login_activity);
		from = getIntent().getIntExtra("from", 0);
		initTopBar();
		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		et_code = (ClearEditText) findViewById(R.id.et_code);
		tv_send = (TextView) findViewById(R.id.tv_send);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_send.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		rl_provision = (LinearLayout) findViewById(R.id.rl_provision);
		rl_provision.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						WebViewActivity.class);
				intent.putExtra("title", "服务条款");
				intent.putExtra("url", "http://wx.service.example/webview/signinTerm.html");
				intent.putExtra("from", 0);
				startActivity(intent);
			}
		});
		// Counts 60000 ms in 1000 ms steps. It is only started after a successful code request,
		// not here.
		myCount = new MyCount(60000, 1000);
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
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
		UmengClick.umengClick40_41(40, "", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that its callbacks no longer update tv_send after the screen is
		// destroyed.
		myCount.cancel();
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		main_title.setText("快速登录");
		main_right.setText("没有账号");
		// The register link is hidden, but its click handler is still set below.
		main_right.setVisibility(View.INVISIBLE);
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// While the countdown runs, flag is false and the tap is ignored without any toast.
			if (flag) {
				phone = et_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!StrUtil.isMobileNo(phone)) {
					Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The same phoneNum and type 1 pairs go into the query string here and again as
				// POST fields inside getMsgCode.
				String[] key = { "phoneNum", "type" };
				String[] value = { phone, "1" };
				getMsgCode(URLString.getParams(key, value), phone);
			}
			break;
		case R.id.bt_login:
			phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StrUtil.isMobileNo(phone)) {
				Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks run in order (empty phone, invalid phone, empty code). The first failure
			// shows a toast and returns before any request is made.
			code = et_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// registSource is fixed at 3 and toPhone carries the device id. login repeats these
			// pairs as its POST fields.
			String[] key = { "phoneNum", "code", "registSource", "toPhone" };
			String[] value = { phone, code, "3", deviceId };
			login(URLString.getParams(key, value), phone, code);
			break;
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getMsgCode(String params, final String phone) {
		// A null result means the request failed and is shown as an unstable network. State 1
		// enables the login button and starts the countdown. Any other State shows the server's
		// ErrMsg.
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(LoginActivity.this, "网络不稳定",
									Toast.LENGTH_SHORT).show();
						} else {

							try {

								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(json
										.getString("body"));
								int state = res.getInt("State");
								if (state == 1) {
									bt_login.setEnabled(true);
									myCount.start();
									Toast.makeText(LoginActivity.this,
											"发送验证码成功！", Toast.LENGTH_SHORT)
											.show();

								} else {
									Toast.makeText(LoginActivity.this,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								// Malformed JSON or a missing key is only printed: no toast
								// appears and the countdown does not start.
								e.printStackTrace();
							}

						}
					}

				});
		// The pairs are put into the URL through getPostURL and are also posted as form fields
		// below.
		String url = AppDefs.getPostURL(AppDefs.SENDSMS, params);
		String[] key = { "phoneNum", "type" };
		String[] value = { phone, "1" };
		httpRequest.postForString(url, key, value, true);

	}

	private void login(String params, final String phone, final String code) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(LoginActivity.this, "网络不稳定",
									Toast.LENGTH_SHORT).show();
						} else {

							try {

								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(json
										.getString("body"));
								// State doubles as the result. 0 is a failure reported with
								// ErrMsg, and a positive value is the new user id. A negative
								// State matches neither branch, so nothing is shown and the screen
								// stays open.
								int state = res.getInt("State");
								if (state == 0) {
									UmengClick.umengClick40_41(41, "登录失败", LoginActivity.this);
									Toast.makeText(LoginActivity.this,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								} else if(state > 0){
									UmengClick.umengClick40_41(41, "登录成功", LoginActivity.this);
									Toast.makeText(LoginActivity.this, "登录成功！",
											Toast.LENGTH_SHORT).show();
									// Must be set before addCar runs, because addCar sends
									// MainApp.userid as userID.
									MainApp.userid = state;
									MainApp.theApp.mLoginUtils.saveLoginInfo(
											state, phone);
									// 如果游客添加了车型，则自动添加到个人数据库
									if (MainApp.theApp.mLoginUtils
											.getTouristCar()
											.getUserAutoModelID() > 0) {
										// A tourist car with a positive model id was chosen before
										// login. From here the screen only closes when
										// setCarDefault gets State 1.
										addCar();
									} else {
										LoginActivity.this.finish();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});
		String url = AppDefs.getPostURL(AppDefs.LOGIN, params);
		String[] key = { "phoneNum", "code", "registSource", "toPhone" };
		String[] value = { phone, code, "3", deviceId };
		httpRequest.postForString(url, key, value, true);

	}

	private void addCar() {
		HttpRequest request = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(LoginActivity.this, "网络不稳定!",
									Toast.LENGTH_SHORT).show();
						} else {

							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(json
										.getString("body"));
								int state = res.getInt("State");
								// A positive State is the id of the newly added car, and it is
								// passed on to become the default. Any other State shows ErrMsg
								// and leaves the screen open.
								if (state > 0) {
									setCarDefault(state);
								} else {
									String ErrMsg = res.getString("ErrMsg");
									Toast.makeText(LoginActivity.this, ErrMsg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});

		// All three values come from the current user id and the stored tourist car. year is the
		// car's start year.
		String[] key = { "userID", "autoModelID", "year" };
		String[] value = {
				MainApp.userid + "",
				MainApp.theApp.mLoginUtils.getTouristCar()
						.getUserAutoModelID() + "",
				MainApp.theApp.mLoginUtils.getTouristCar().getStartYear() };
		String url = AppDefs.getPostURL(AppDefs.ADDUSERAUTOMODEL,
				URLString.getParams(key, value));
		// Unlike the other requests in this class, the last argument here is false.
		request.postForString(url, key, value, false);
	}

	private void setCarDefault(final int id) {
		HttpRequest request = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(LoginActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(json
										.getString("body"));
								int state = res.getInt("State");
								// Only State 1 updates the default. It sets the in-memory default
								// id and year and saves a label of brand, model and year joined by
								// single spaces (brand X, model Y, year Z gives "X Y Z").
								if (state == 1) {
									StaticMember.userautoModelID = id;
									StaticMember.userautoModelyear = MainApp.theApp.mLoginUtils
											.getTouristCar().getStartYear();
									MainApp.theApp.mLoginUtils
											.saveUserDefaultCar(
													MainApp.theApp.mLoginUtils
															.getTouristCar()
															.getAutoBrandName()
															+ " "
															+ MainApp.theApp.mLoginUtils
																	.getTouristCar()
																	.getAutoModelName()
															+ " "
															+ MainApp.theApp.mLoginUtils
																	.getTouristCar()
																	.getStartYear(),
													MainApp.theApp.mLoginUtils
															.getTouristCar()
															.getStartYear(
																	), id);
									// Overwrites the stored tourist car with a fresh MyCarBean
									// once it has been moved to the account.
									MainApp.theApp.mLoginUtils
											.saveTouristCar(new MyCarBean());
									// Callers that passed from = 2 receive RESULT_OK. Every other
									// caller just sees the screen finish.
									if (from == 2) {
										LoginActivity.this.setResult(RESULT_OK);
										LoginActivity.this.finish();
									} else {
										LoginActivity.this.finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
		String[] key = { "userID", "userAutoModelID" };
		String[] value = { MainApp.userid + "", id + "" };
		String url = AppDefs.getPostURL(AppDefs.SETDEFAULTAUTOMODEL,
				URLString.getParams(key, value));
		request.postForString(url, key, value, true);
	}

	/**
	 * Drives the resend label and flag, ticking about once a second until the 60 seconds run out.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_send.setText("重新发送");
			flag = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example, 45300 ms gives "45秒后重新发送".
			tv_send.setText(millisUntilFinished / 1000 + "秒后重新发送");
			flag = false;
		}

	}
}
