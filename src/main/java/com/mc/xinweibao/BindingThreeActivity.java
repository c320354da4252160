/*
 * Final step of the rebind: it sends a verification code to a new number the user types and, on
 * confirm, asks the server to bind that number to the current user. A tap on tv_send requests an
 * SMS with type "3". A successful reply starts the 60-second MyCount timer, whose ticks keep flag
 * false so further send taps are ignored until onFinish. The main_right action checks the phone
 * and code, then phoneCheck posts them with MainApp.userid. On success it saves the new number and
 * finishes every activity in MainApp.bindPhoneList, closing the whole flow.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StrUtil;
import com.mc.util.URLString;
import com.mc.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingThreeActivity extends Activity implements OnClickListener {
	private ImageView main_left;
	private TextView main_title;// 中间标题
	private TextView main_right;// 右边标题
	private ClearEditText et_phone;
	private TextView tv_send;
	private TextView tv_phone;
	private ClearEditText et_code;
	private MyCount myCount;
	/**
	 * Gates sending: true allows a code request. It becomes false on each timer tick after a
	 * successful send and true again in onFinish.
	 */
	private boolean flag = true;
	String phone,code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_phone_layout);
		// Registered so that a successful phoneCheck can finish this screen together with the
		// earlier steps of the flow.
		MainApp.bindPhoneList.add(this);
		initView();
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
	}
	
	private void initView() {
		main_left = (ImageView)findViewById(R.id.main_left);
		main_title = (TextView)findViewById(R.id.main_title);
		main_right = (TextView)findViewById(R.id.main_right);
		main_title.setText("绑定新手机");
		main_right.setText("确定");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_phone.setText("新手机");
		
		tv_send = (TextView)findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		
		et_phone = (ClearEditText)findViewById(R.id.et_phone);
		et_code = (ClearEditText)findViewById(R.id.et_code);
		
		// 60000 ms in total with a tick every 1000 ms. For example, 59400 ms remaining shows 59,
		// because onTick truncates with integer division.
		myCount = new MyCount(60000,1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// While the countdown runs, flag is false and the tap does nothing, without any
			// message.
			if (flag) {
				phone = et_phone.getText().toString();
				// Either failed check breaks out of the switch before any request is sent.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
					break;
				}else {
					if(!StrUtil.isMobileNo(phone)){
						Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				String[] key = { "phoneNum", "type" };
				// Type "3" is repeated in getMsgCode's arrays and as typeID in phoneCheck; these
				// must stay in step or the code will be sent and checked under different types.
				String[] value = { phone, "3" };
				getMsgCode(URLString.getParams(key, value),phone);
			}
			
			break;
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			// Re-read from the field at confirm time, so the number checked is whatever is in the
			// field now, which may differ from the number the code was sent to.
			phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				break;
			}else {
				if(!StrUtil.isMobileNo(phone)){
					Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			code = et_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			phoneCheck(phone,code);
			break;

		default:
			break;
		}
	}
	

	
	/**
	 * 获取验证码
	 */
	private void getMsgCode(String params,final String phone) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(BindingThreeActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								String body = jsonObject1.getString("body");
								JSONObject jsonObject2 = new JSONObject(body);
								// State 1 means success; anything else shows the server's ErrMsg.
								// A missing State or ErrMsg throws JSONException, which is only
								// logged, so no toast appears.
								if(jsonObject2.getInt("State")==1){
									// The countdown starts only after the server confirms sending,
									// so a failed send leaves the button usable at once.
									myCount.start();
									Toast.makeText(BindingThreeActivity.this, "发送验证码成功！", Toast.LENGTH_SHORT).show();
									
								}else {
									Toast.makeText(BindingThreeActivity.this, jsonObject2.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		// The params string was built from the same phone and type, so the URL and the arrays
		// carry identical values.
		httpRequest.postForString(AppDefs
				.getPostURL(
						AppDefs.SENDSMS,
						params), new String[] { "phoneNum", "type" },
				new String[] { phone, "3" }, true);
	}
	
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_send.setText("重新发送");
			flag=true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_send.setText(millisUntilFinished/1000+"秒后重新发送");
			flag=false;
		}
	}
	
	/**
	 * 验证手机
	 */
	private void phoneCheck(final String phone,String code) {
		HttpRequest httpRequest = new HttpRequest(this,new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(BindingThreeActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								String body = jsonObject1.getString("body");
								JSONObject jsonObject2 = new JSONObject(body);
								if(jsonObject2.getInt("State")==1){
									Toast.makeText(BindingThreeActivity.this, "重新绑定成功！", Toast.LENGTH_SHORT).show();
									// Stores the new number under the current user id so later
									// screens see the rebound phone.
									MainApp.theApp.mLoginUtils.saveLoginInfo(MainApp.userid, phone);
									// Finishes every registered step, this one included; null
									// entries are skipped.
									for (Activity ac : MainApp.bindPhoneList) {
										if (null != ac) {
											ac.finish();
										}
									}
								}else {
									Toast.makeText(BindingThreeActivity.this, jsonObject2.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		String[] key = { "userID", "phone", "chkNum","typeID" };
		// userid is concatenated with "" because the value array holds only Strings.
		String[] value = {MainApp.userid+"" ,phone, code,"3" };
		String url = AppDefs.getPostURL(AppDefs.PHONECHK, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from calling onTick or onFinish on tv_send after the activity
		// is gone.
		myCount.cancel();
	}

	
}
