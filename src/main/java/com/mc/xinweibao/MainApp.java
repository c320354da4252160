/*
 * Holds process-wide state for the app. It publishes itself as theApp and restores the saved user
 * id, default car and tourist car from LoginUtils into static fields. It then sets up the image
 * loader with shared display options and starts periodic location updates, whose listener stores
 * the latest coordinates and place names. Other screens read and write these fields directly: the
 * login screen sets userid, and the tab screen clears the activity lists.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mc.autoupate.DownloadService;
import com.mc.bean.AddPicBean;
import com.mc.bean.CityClassBean;
import com.mc.bean.Parts;
import com.mc.util.AbViewUtil;
import com.mc.util.LoginUtils;
import com.mc.util.StaticMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainApp extends Application {
	/**
	 * Assigned at the start of onCreate, before the fields that other classes reach through it are
	 * filled.
	 */
	public static MainApp theApp;
	public static int width = 0;
	public double lat, lng;
	public DisplayImageOptions options;
	public LoginUtils mLoginUtils;
	/**
	 * Stays 0 until a stored id is loaded or a login sets it from the server's positive State.
	 */
	public static int userid = 0;
	public static List<Activity> selectCarACList = new ArrayList<Activity>();// 选车成功后finish的activity
	public static List<Activity> bindPhoneList = new ArrayList<Activity>();// 注册和绑定成功后finish的activity
	public List<Activity> payACList;
	public List<AddPicBean> picList;
	public List<CityClassBean> mCityList;
	public List<String> mSelectedImage;
	private Parts changeParts = null;
	public int payOrderId = 0;
	public String orderIDs = "";
	public DownloadService downloadService = null;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		theApp = this;
		payACList = new ArrayList<Activity>();
		picList = new ArrayList<AddPicBean>();
		mCityList = new ArrayList<CityClassBean>();
		mSelectedImage = new LinkedList<String>();
		if (mLoginUtils == null)
			mLoginUtils = new LoginUtils(this);
		// Read back from storage so that a previous login survives a restart of the process.
		userid = mLoginUtils.getUserid();
		Log.d("devtag", "userid===" + userid);
		// 存放用户默认的车型 车型年份
		StaticMember.userautoModelID = mLoginUtils.getUserAutoModelId();
		StaticMember.userautoModelyear = mLoginUtils.getUserAutoModelYear();

		Log.d("devtag", "-userautoModelID->" + StaticMember.userautoModelID);
		// 存放临时车型也就是游客方式添加的车
		StaticMember.autoModelID = mLoginUtils.getTouristCar()
				.getUserAutoModelID();
		StaticMember.autoModelyear = mLoginUtils.getTouristCar().getStartYear();

		width = AbViewUtil.getWindowWidth(this);
		/* 设置图片加载工具 */
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(configuration);
		// One shared option set: the load icon appears while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and decoded as RGB_565 with integer
		// subsampling.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_load)
				.showImageForEmptyUri(R.drawable.icon_load)
				.showImageOnFail(R.drawable.icon_load)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (downloadService == null) {
			downloadService = new DownloadService(this);
		}
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is registered and the options are applied before start, so the first fix
		// already uses them.
		mLocationClient.registerLocationListener(mMyLocationListener);
	
		InitLocation();
		mLocationClient.start();

	}

	public void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5 * 60 * 1000);// 每5分钟请求一次
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	public Parts getChangeParts() {
		return changeParts;
	}

	public void setChangeParts(Parts changeParts) {
		this.changeParts = changeParts;
	}
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix overwrites lat, lng and the static province, city and district names, so
			// readers always see the latest values.
			lat = location.getLatitude();
			lng = location.getLongitude();
			StaticMember.currentProvinceName = location.getProvince();
			StaticMember.currentCityName = location.getCity();//当前城市
			StaticMember.currentDistrictName = location.getDistrict();//当前城县
		}

	}
}
