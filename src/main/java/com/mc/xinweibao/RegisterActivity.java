/*
 * Registers a user with a phone number and an SMS code. The screen checks the number, asks the
 * server to send a code, and then posts the phone, the code, a fixed source value and the device
 * id. When the register response carries a positive State, that State is stored as the user id. If
 * a tourist car is saved, the screen then runs addCar and then setCarDefault, each started from
 * the previous response's callback, and it closes after the last step succeeds. MyCount runs the
 * 60-second resend countdown by switching the shared flag, which onClick checks before asking for
 * another code.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.StrUtil;
import com.mc.util.URLString;
import com.mc.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView main_left;
	private TextView main_title, main_right, tv_send;
	private Button bt_register;
	private ClearEditText et_phone, et_code;

	private MyCount myCount;

	private String deviceId, phone, code, params;
	/**
	 * Allows code requests while true. Each countdown tick sets it false and onFinish sets it back
	 * to true.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register_activity);
		initTopBar();

		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		et_code = (ClearEditText) findViewById(R.id.et_code);
		tv_send = (TextView) findViewById(R.id.tv_send);
		bt_register = (Button) findViewById(R.id.bt_register);
		tv_send.setOnClickListener(this);
		bt_register.setOnClickListener(this);

		// The timer runs for 60000 ms with a tick every 1000 ms, and it is only started after the
		// server confirms that an SMS was sent.
		myCount = new MyCount(60000, 1000);

		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read once here and later sent as the "toPhone" field when registering.
		deviceId = tm.getDeviceId();
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);

		main_title.setText("会员注册");
		main_right.setText("已有账号");

		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String[] key, value;
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		// Both the back icon and the "already have an account" text just close this screen.
		case R.id.main_right:
			finish();
			break;
		case R.id.tv_send:
			// Taps are ignored while the countdown runs, so no second code request is sent until
			// onFinish sets the flag back.
			if (flag) {
				phone = et_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				} else if (!StrUtil.isMobileNo(phone)) {
					Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT).show();
				} else {
					key = new String[] { "phoneNum", "type" };
					value = new String[] { phone, "1" };
					// params is only used to build the URL. getMsgCode posts the same key/value
					// pairs again as form fields.
					params = URLString.getParams(key, value);
					getMsgCode(params, phone);
				}
			}
			break;
		case R.id.bt_register:
			phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else if (!StrUtil.isMobileNo(phone)) {
				Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT).show();
			} else {
				// The code is read only after the phone passes the checks, so the user sees one
				// error at a time: empty phone, then invalid phone, then empty code.
				code = et_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				} else {
					key = new String[] { "phoneNum", "code", "registSource",
							"toPhone" };
					value = new String[] { phone, code, "3", deviceId };
					params = URLString.getParams(key, value);
					register(params, phone, code, deviceId);
				}
			}
			break;
		default:
			break;
		}
	}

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
			// Integer division drops the fraction, so with 45300 ms left the label shows 45.
			tv_send.setText(millisUntilFinished / 1000 + "秒后重新发送");
			flag = false;
		}
	}

	private void getMsgCode(String params, final String phone) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(RegisterActivity.this, "网络不稳定",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject item = new JSONObject(json
										.getString("body"));
								int state = item.getInt("State");
								if (state == 1) {// 成功
									bt_register.setEnabled(true);
									// The countdown starts only on State 1. Any other State leaves
									// flag true, so the user can request a code again at once.
									myCount.start();
									Toast.makeText(RegisterActivity.this,
											"发送验证码成功！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(RegisterActivity.this,
											"发送验证码失败！", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								// A malformed response is only logged, and the user sees nothing.
								e.printStackTrace();
							}
						}
					}
				});
		String url = AppDefs.getPostURL(
				AppDefs.SENDSMS,
				params);
		String[] key = { "phoneNum", "type" };
		String[] value = { phone, "1" };
		httpRequest.postForString(url, key, value, true);
	}

	private void register(final String params, final String phone, String code,
			String deviceId) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(RegisterActivity.this, "网络不稳定",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject item;
								item = new JSONObject(json.getString("body"));
								int state = item.getInt("State");
								// State 0 shows the server's ErrMsg. A positive State is the new
								// user id. A negative State produces no message.
								if (state == 0) {// 注册失败
									String ErrMsg = item.getString("ErrMsg");
									Toast.makeText(RegisterActivity.this,
											ErrMsg, Toast.LENGTH_SHORT).show();
								} else if (state > 0) {// 注册成功
									Toast.makeText(RegisterActivity.this,
											"注册成功！", Toast.LENGTH_SHORT).show();
									// MainApp.userid must be set here, before addCar, because
									// addCar reads it to build its request.
									MainApp.userid = state;
									MainApp.theApp.mLoginUtils.saveLoginInfo(
											state, phone);

									// A tourist car with a positive model id is moved into the new
									// account. Otherwise registration is done and the screen
									// closes.
									if (MainApp.theApp.mLoginUtils
											.getTouristCar()
											.getUserAutoModelID() > 0) { // 添加游客车至账户
										addCar();
									} else {
										finish();
									}
								}
							} catch (JSONException e) {
								Toast.makeText(RegisterActivity.this, "网络不稳定",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		String url = AppDefs.getPostURL(
				AppDefs.REGISTER,
				params);
		String[] key = { "phoneNum", "code", "registSource", "toPhone" };
		String[] value = { phone, code, "3", deviceId };
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 添加游客车至账户中
	 */
	private void addCar() {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(RegisterActivity.this, "网络不稳定!",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject item = new JSONObject(json
										.getString("body"));
								// For this endpoint a positive State is the id of the user's newly
								// added car, and that id is passed on to setCarDefault.
								int userAutoModelID = item.getInt("State");
								if (userAutoModelID > 0) { // 添加成功
									// 设置默认车
									setCarDefault(userAutoModelID);
								} else {
									String ErrMsg = item.getString("ErrMsg");
									Toast.makeText(RegisterActivity.this,
											ErrMsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "userID", "autoModelID", "year" };
		// All values after the user id come from the saved tourist car, so it must still be
		// present when this request is built.
		String[] value = {
				MainApp.userid + "",
				MainApp.theApp.mLoginUtils.getTouristCar()
						.getUserAutoModelID() + "",
				MainApp.theApp.mLoginUtils.getTouristCar().getStartYear() };
		String url = AppDefs.getPostURL(
				AppDefs.ADDUSERAUTOMODEL,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, false);
	}

	// 设置默认车
	private void setCarDefault(final int userAutoModelID) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(RegisterActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject item = new JSONObject(json
										.getString("body"));
								int state = item.getInt("State");
								// Only State 1 saves the default car and closes the screen. Other
								// states and errors leave the screen open with no message.
								if (state == 1) {
									// The new car id and the tourist car's start year become the
									// current default values held in StaticMember.
									StaticMember.userautoModelID = userAutoModelID;
									StaticMember.userautoModelyear = MainApp.theApp.mLoginUtils
											.getTouristCar().getStartYear();

									// 设置默认车成功后，保存默认车的资料
									MainApp.theApp.mLoginUtils
											.saveUserDefaultCar(
													MainApp.theApp.mLoginUtils
															.getTouristCar()
															.getAutoModelName(),
													MainApp.theApp.mLoginUtils
															.getTouristCar()
															.getStartYear(),
													userAutoModelID);
									// This must come after saveUserDefaultCar, which still reads
									// the name and year from the tourist car. Replacing it with an
									// empty MyCarBean clears that data.
									MainApp.theApp.mLoginUtils
											.saveTouristCar(new MyCarBean()); // 游客车转为用户的默认车后，清空游客车资料

									finish();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "userID", "userAutoModelID" };
		String[] value = { MainApp.userid + "", userAutoModelID + "" };
		String url = AppDefs.getPostURL(
				AppDefs.SETDEFAULTAUTOMODEL,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from writing to tv_send or flag after the
		// activity is gone.
		myCount.cancel();
	}

}
