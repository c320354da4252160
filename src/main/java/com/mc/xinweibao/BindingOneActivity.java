/*
 * First step of changing the bound phone: it shows the stored number and, when the rebind button
 * is tapped, opens BindingTwoActivity. Registering in MainApp.bindPhoneList lets the final step
 * close every screen of this flow at once after a successful rebind. Only the back arrow and the
 * rebind button are handled.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

public class BindingOneActivity extends Activity implements OnClickListener {
	private ImageView main_left;
	private TextView main_title;//中间标题
	private ClearEditText et_old_phone;
	private Button bt_rebind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_binding_phone_layout1);
		MainApp.bindPhoneList.add(this);
		initView();
		// Must run after initView, because et_old_phone is null until then. The field shows the
		// number followed by a label, so its text is not a bare phone number.
		et_old_phone.setText(MainApp.theApp.mLoginUtils.getUserPhone()+"（绑定手机）");
		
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
		main_title.setText("手机号码");
		main_left.setOnClickListener(this);
		
		et_old_phone = (ClearEditText)findViewById(R.id.et_old_phone);
		bt_rebind = (Button)findViewById(R.id.bt_rebind);
		bt_rebind.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.bt_rebind:
			Intent intent=new Intent(this,BindingTwoActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
}
