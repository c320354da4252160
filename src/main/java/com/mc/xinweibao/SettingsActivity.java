/*
 * Shows the settings screen: the app version, links to feedback, order evaluation, a terms page
 * and an about page, and one button that either logs out or opens login. MainApp.userid above zero
 * counts as logged in. The button label is set again in onResume, so it matches the login state
 * after returning from LoginActivity.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.util.MPackageInfo;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends Activity implements View.OnClickListener {
	private ImageView main_left;
	private TextView main_title;
	private TextView tv_feedback;
	private Button bt_back;
	/**
	 * Created in onCreate before initView, which reads the version name from it; reordering those
	 * calls would use it while still null.
	 */
	private MPackageInfo pinfo;
	private TextView tv_about;
	private TextView tv_use;
	private TextView tv_version;
	private TextView tv_eva;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_settings_layout);
		pinfo = new MPackageInfo(SettingsActivity.this);
		initTopBar();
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
		// Checked on every resume, so a login made in LoginActivity shows up when the user comes
		// back here.
		if (MainApp.userid > 0) {
			bt_back.setText("退出当前账号");
		} else {
			bt_back.setText("去登录");
		}
	}
	
	private void initView() {
		tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		tv_feedback.setOnClickListener(this);

		tv_eva = (TextView) findViewById(R.id.tv_eva);
		tv_eva.setOnClickListener(this);
		
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);

		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_use.setOnClickListener(this);

		tv_version = (TextView) findViewById(R.id.tv_version);
		// Shows the value of getVersionName with a "V" prefix.
		tv_version.setText("V" + pinfo.getVersionName());
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("设置");
		main_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_feedback:
			Intent intent = new Intent(SettingsActivity.this,
					FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_use: {
			Intent intent2 = new Intent();
			intent2.setClass(SettingsActivity.this, WebViewActivity.class);
			intent2.putExtra("title", "服务条款");
			// The terms page also passes "from" as 0, which the about page does not.
			intent2.putExtra("url", "http://wx.appserver.example/webview/signinTerm.html");
			intent2.putExtra("from", 0);
			startActivity(intent2);
			break;
		}
		case R.id.tv_eva:{
			Intent intentEva = new Intent(SettingsActivity.this,OrderEvaluateActivity.class);
			startActivity(intentEva);
		}break;
		case R.id.tv_about: {
			Intent intent1 = new Intent();
			intent1.setClass(SettingsActivity.this, WebViewActivity.class);
			intent1.putExtra("url", "http://wx.appserver.example/webview/aboutUs.html");
			intent1.putExtra("title", "关于新维保");
			startActivity(intent1);
			break;
		}
		case R.id.bt_back:
			// Logging out calls backLogin, resets the label, shows a toast and closes the screen.
			if (MainApp.userid > 0) {

				MainApp.theApp.mLoginUtils.backLogin();
				bt_back.setText("去登录");
				Toast.makeText(SettingsActivity.this, "退出登录成功!",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// When not logged in, login opens on top of this screen, and onResume relabels the
				// button on return.
				Intent intentLogin = new Intent(SettingsActivity.this,
						LoginActivity.class);
				startActivity(intentLogin);
			}
			break;
		case R.id.main_left:
			finish();
			break;
		}
	}
}
