/*
 * Hosts four bottom tabs, each backed by a fragment class and given the icon and label at the same
 * array index. It checks the server for a newer app version on start. Badges for the second and
 * fourth tabs are collected in order, so upDateBottom addresses them as 0 and 1. Each resume
 * clears the static activity lists kept in MainApp. Back returns to the first tab, and a second
 * press within two seconds there ends the process.
 */
package com.mc.xinweibao;

import com.mc.util.AppDefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.mc.autoupate.ApkDownLoad;
import com.mc.fragment.FragmentHome;
import com.mc.fragment.FragmentMine;
import com.mc.fragment.FragmentRichActivity;
import com.mc.fragment.FragmentStationList;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.DateUtil;
import com.mc.util.MPackageInfo;
import com.mc.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainTabActivity extends FragmentActivity {
	private LayoutInflater layoutInflater;
	public FragmentTabHost mTabHost;
	@SuppressWarnings("rawtypes")
	private Class fragments[] = { FragmentHome.class, FragmentRichActivity.class,
			FragmentStationList.class, FragmentMine.class, };
	private int mImageViewArray[] = { R.drawable.icon_home, R.drawable.icon_activity,
			R.drawable.icon_service, R.drawable.icon_mine, };
	private String mTextviewArray[] = { "首页", "活动", "附近网点", "我的", };
	/**
	 * Holds only the badges of tabs 1 and 3, in that order, so list index 0 is the second tab.
	 */
	private List<BadgeView> bvList = new ArrayList<BadgeView>();
	/** 升级版本信息 **/
	private MPackageInfo versionInfo;
	/** 点击两次返回程序 **/
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		versionInfo = new MPackageInfo(this);
		initView();
		getVersion();

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/** 初始化组件 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.setDrawingCacheEnabled(false);
		// 得到fragment的个数
		int count = fragments.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragments[i], null);
			// 设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.white_trans_bg);
			mTabHost.getTabWidget().setDividerPadding(0);
			mTabHost.getTabWidget().setDividerDrawable(null);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the labels, so this matches the activities tab. Opening it saves the
				// current time as the last view.
				if("活动".equals(tabId)){
					// 存放下次查询的时间
					MainApp.theApp.mLoginUtils.saveLastViewActivity(
							DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				}
			}
		});
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.main_tab_item_view, null);

		BadgeView bv_count = (BadgeView) view.findViewById(R.id.bv_count);
		bv_count.setVisibility(View.GONE);
		// Only tabs 1 and 3 get a badge that upDateBottom can reach; the badges of the other tabs
		// stay hidden.
		if (index == 1 || index == 3) {
			bvList.add(bv_count);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		return view;
	}

	/**
	 * index is the badge position, not the tab index, and an out-of-range index is ignored. A
	 * count of 0 hides the badge, any other count below 100 is shown as is, and 100 or more shows
	 * "99+"; for example, 150 gives "99+".
	 */
	public void upDateBottom(int index, int count) {
		if (bvList.size() > index) {
			if (count < 100) {
				if (count == 0) {
					bvList.get(index).setVisibility(View.GONE);
				} else {
					bvList.get(index).setText(count + "");
					bvList.get(index).setVisibility(View.VISIBLE);
				}
			} else {
				bvList.get(index).setText("99+");
				bvList.get(index).setVisibility(View.VISIBLE);
			}
		}

	}

	// 点击两次返回键退出应用
	@Override
	public void onBackPressed() {
		if (mTabHost.getCurrentTab() != 0) {
			mTabHost.setCurrentTab(0);
		} else {
			// If more than 2000 ms have passed since the last press, or there was none, this only
			// shows the hint and restarts the window. A second press within the window exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		clearActivity();
	}

	/**
	 * Removes the references only; the listed activities are not finished here.
	 */
	private void clearActivity() {
		if (MainApp.selectCarACList != null) {
			MainApp.selectCarACList.clear();
		}
		if (MainApp.bindPhoneList != null) {
			MainApp.bindPhoneList.clear();
		}
		if (MainApp.theApp.payACList != null) {
			MainApp.theApp.payACList.clear();
		}
	}

	/** 提示用户是否升级 **/
	private void doUpdate(String msg, final String url, final boolean force) {
		// Cancelable is set to false, so the user must pick a button. With force, Cancel ends the
		// process; otherwise it only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("版本升级！")
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 进入apk文件下载服务
								ApkDownLoad apkDownLoad = new ApkDownLoad(
										MainTabActivity.this);
								apkDownLoad.download(url, "xinweibao.apk", "新维保",
										true);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 强制升级时取消即退出应用
								if (force) {
									System.exit(0);
									android.os.Process.killProcess(android.os.Process
											.myPid());
								} else {
									dialog.dismiss();
								}
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void getVersion() {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MainTabActivity.this,
									"网络不稳定！",Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(json
										.getString("body"));
								double versionCode = res.getDouble("version");
								String url = res.getString("url");
								boolean force = res.getBoolean("force");
								String desc = res.getString("desc");
								// The server version is compared with the local version name
								// parsed as a double; for example, 1.3 against 1.2 shows the
								// dialog, while an equal or lower value does nothing.
								if (versionCode > Double.valueOf(versionInfo
										.getVersionName()))
									doUpdate(desc, url, force);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});

		String version = versionInfo.getVersionName();
		String[] key = { "version", "typeID" };
		String[] value = { version, 2 + "" };
		// Sends the current version name with typeID 2. Unlike the login screen's requests, the
		// URL constant is used directly rather than built with getPostURL.
		httpRequest.postForString(AppDefs.GETVERSION, key, value, true);
	}

}
