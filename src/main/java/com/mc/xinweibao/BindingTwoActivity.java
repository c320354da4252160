/*
 * Middle step of the rebind: it verifies the account's current number by SMS before a new number
 * can be entered. It uses the same layout and countdown scheme as BindingThreeActivity, but takes
 * the phone from mLoginUtils instead of the disabled field and uses type "5". A tap on tv_send
 * requests the code, and a successful reply starts MyCount, which blocks resending through flag
 * for 60 seconds. main_right checks the stored number and the entered code and calls phoneCheck
 * without a user id. State 1 opens BindingThreeActivity and leaves this screen open in
 * bindPhoneList for the final step to finish.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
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

public class BindingTwoActivity extends Activity implements OnClickListener {
	private ImageView main_left;
	private TextView main_title;// 中间标题
	private TextView main_right;// 右边标题
	private ClearEditText et_phone;
	private TextView tv_send;
	private ClearEditText et_code;
	private MyCount myCount;
	/**
	 * True while a code may be requested. The first timer tick sets it false and onFinish sets it
	 * back to true.
	 */
	private boolean flag = true;
	String phone,code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_phone_layout);
		// Added to the shared list so that BindingThreeActivity's success handler can finish this
		// screen too.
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
		main_title.setText("验证原手机");
		main_right.setText("验证");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
		
		tv_send = (TextView)findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		
		et_phone = (ClearEditText)findViewById(R.id.et_phone);
		
		et_code = (ClearEditText)findViewById(R.id.et_code);
		// Shows the account's stored number, the one being verified; it is not editable, and the
		// code is sent to and checked for that number.
		et_phone.setText(MainApp.theApp.mLoginUtils.getUserPhone());
		et_phone.setEnabled(false);
		// 60000 ms total with 1000 ms ticks. The label counts whole seconds, truncated; for
		// example, 42800 ms remaining shows 42.
		myCount = new MyCount(60000,1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			if (flag) {
				// Read from the stored login info, not from et_phone; the empty and format checks
				// therefore test the saved number, and their prompts refer to a field the user
				// cannot edit.
				phone = MainApp.theApp.mLoginUtils.getUserPhone();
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
				// Type "5" must match the typeID sent in phoneCheck so the server checks the code
				// under the same type it was sent with.
				String[] value = { phone, "5" };
				getMsgCode(URLString.getParams(key, value),phone);
			}
			
			break;
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			phone = MainApp.theApp.mLoginUtils.getUserPhone();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				break;
			}else {
				if(!StrUtil.isMobileNo(phone)){
					Toast.makeText(this, "输入的手机号码有误！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Only the code comes from user input on this screen; an empty code stops here before
			// any request.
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
							Toast.makeText(BindingTwoActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								String body = jsonObject1.getString("body");
								JSONObject jsonObject2 = new JSONObject(body);
								// State 1 means the code was sent. Otherwise the server's ErrMsg
								// is shown. A malformed body is only logged.
								if(jsonObject2.getInt("State")==1){
									myCount.start();
									Toast.makeText(BindingTwoActivity.this, "发送验证码成功！", Toast.LENGTH_SHORT).show();
									
								}else {
									Toast.makeText(BindingTwoActivity.this, jsonObject2.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		// The URL params and the arrays are built from the same phone and type, so both carry
		// identical values.
		httpRequest.postForString(AppDefs
				.getPostURL(
						AppDefs.SENDSMS,
						params), new String[] { "phoneNum", "type" },
				new String[] { phone, "5" }, true);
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
			// Each tick rewrites the label and keeps flag false, so send taps stay ignored until
			// onFinish.
			tv_send.setText(millisUntilFinished/1000+"秒后重新发送");
			flag=false;
		}
	}
	
	
	/**
	 * 验证手机
	 */
	private void phoneCheck(String phone,String code) {
		HttpRequest httpRequest = new HttpRequest(this,new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(BindingTwoActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								String body = jsonObject1.getString("body");
								JSONObject jsonObject2 = new JSONObject(body);
								// On success this screen is not finished; it stays behind the new
								// step until the final step closes every registered screen.
								if(jsonObject2.getInt("State")==1){
									Intent intent=new Intent(BindingTwoActivity.this,BindingThreeActivity.class);
									startActivity(intent);
									
								}else {
									Toast.makeText(BindingTwoActivity.this, jsonObject2.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		// Unlike the final step, no userID is sent; the check covers only the phone, the code and
		// type "5".
		String[] key = { "phone", "chkNum","typeID" };
		String[] value = {phone, code,"5" };
		String url = AppDefs.getPostURL(AppDefs.PHONECHK, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
	

	
}
