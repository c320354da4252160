/*
 * Builds and drives the home tab: a sliding ad banner, a four-item shortcut grid, a three-page
 * pager of project grids, a city label, a car label and a message badge. initView runs once, on
 * the first onCreateView, and starts four kinds of POST request: home counts, ads, and projects
 * for each of three types. Each response callback fills the shared lists and adapters and then
 * refreshes the views. A pull-down refresh repeats those same requests. Tapping a project or a
 * project-linked ad goes through goSelectServices, which first makes sure a car model is set and
 * then asks the server for maintenance parameters before choosing the next screen.
 */
package com.mc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.ProjectGridAdapter;
import com.mc.bean.AdBean;
import com.mc.bean.ParamKey;
import com.mc.bean.ProjectBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.DateUtil;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.ADView.AbOuterScrollView;
import com.mc.view.ADView.AbSlidingPlayView;
import com.mc.view.BadgeView;
import com.mc.view.CirclePageIndicator;
import com.mc.view.MyGridView;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.mc.xinweibao.ConstructionFlowActivity;
import com.mc.xinweibao.EvaluateListActivity;
import com.mc.xinweibao.FirstOrderServicesActivity;
import com.mc.xinweibao.LoginActivity;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.MainTabActivity;
import com.mc.xinweibao.MyCarListAcivity;
import com.mc.xinweibao.R;
import com.mc.xinweibao.SelectAntifreezeOrTransmissionActivity;
import com.mc.xinweibao.SelectCarBrandActivity;
import com.mc.xinweibao.SelectCityActivity;
import com.mc.xinweibao.SelectProjectActivity;
import com.mc.xinweibao.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the pull-to-refresh header listener and the single click listener for the top
 * bar, the car label and the all-projects button.
 */
public class FragmentHome extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

	private View view;
	private TextView main_left;
	private ImageView main_right;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AbSlidingPlayView mSlidingPlayView = null;
	private List<AdBean> adLists = new ArrayList<AdBean>();

	private AbOuterScrollView sv;
	private LinearLayout ad_ll;
	private MyGridView mGridView;
	private ImageLoader mImageLoader;
	private MyGridView mProGridView,mProGridView1,mProGridView2;
	private TextView tv_car_show, tv_title;
	private ImageView iv_car;
	private BadgeView msgView;
	private Button bt_all;
	/**
	 * Host activity captured in onAttach; getHome uses it to push activity and personal-info
	 * counts onto the bottom tabs.
	 */
	private MainTabActivity ac;
	private ProjectGridAdapter normalAdapter,depthAdapter,modifyAdapter;
	private MyPagerAdapter proAdapter;
	private CirclePageIndicator indicator;
	private ViewPager ProPager;

	private int width;

	/**
	 * Holds the three project-grid pages in pager order: regular, modify and depth. The pager
	 * adapter and resetViewPagerHeight both index into it.
	 */
	private List<View> listViews = new ArrayList<View>(); // Tab页面列表

	/**
	 * Backing lists for the three project adapters. getProject clears and refills them in place,
	 * so each adapter keeps pointing at the same list object.
	 */
	private List<ProjectBean> projectNormalList = new ArrayList<ProjectBean>();
	private List<ProjectBean> projectModifylList = new ArrayList<ProjectBean>();
	private List<ProjectBean> projectDepthlList = new ArrayList<ProjectBean>();

	/**
	 * Parallel to titles: index i supplies the icon and label for shortcut-grid position i, and
	 * initGridView's click switch uses the same positions.
	 */
	private int[] titleImags = { R.drawable.icon_service_process,
			R.drawable.icon_contruction_standard,
			R.drawable.icon_service_guarantee, R.drawable.icon_baoyang };
	private String[] titles = { "服务流程", "施工规范", "服务保障", "保养晒单" };

	/**
	 * Timestamps sent to the home endpoint. Each is read from the saved login data or, if nothing
	 * was saved, set to the current time as yyyy-MM-dd HH:mm:ss.
	 */
	private String lastViewEvaluate;
	private String lastViewActivity;
	/**
	 * Set when a pull-down refresh starts. The first project response to arrive ends the refresh
	 * animation and clears the flag, so the other two responses do not end it again.
	 */
	private boolean isRefresh;
	/**
	 * Last evaluate count from getHome, reported by umengClickEvaluate as new or no new content.
	 */
	int evaluateCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast assumes the host is a MainTabActivity; any other host throws ClassCastException
		// here.
		ac = (MainTabActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is cached across view recreation, so initView and the first network loads
		// run only on the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_layout, null);
			initView(view);
		} else {
			// A reused view may still be attached to the previous container. A View can have only
			// one parent, so it must be detached before the framework adds it again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshed on every resume so a city or car picked on another screen shows when the user
		// returns.
		main_left.setText(StaticMember.curCityName);

		// A positive userid means a logged-in user, whose saved model name is shown alone.
		// Otherwise the tourist car's brand, model and the static model year are joined with
		// spaces.
		if (MainApp.userid > 0) {
			if (TextUtils.isEmpty(MainApp.theApp.mLoginUtils
					.getUserAutoModelName())) {
				// onClick compares the label with this exact placeholder text to choose between
				// brand selection and the car list, so the two strings must stay identical.
				tv_car_show.setText("添加您的车型");
			} else {
				tv_car_show.setText(MainApp.theApp.mLoginUtils
						.getUserAutoModelName());
			}
		} else {
			if (TextUtils.isEmpty(MainApp.theApp.mLoginUtils.getTouristCar()
					.getAutoModelName())) {
				tv_car_show.setText("添加您的车型");
			} else {
				tv_car_show.setText(MainApp.theApp.mLoginUtils.getTouristCar()
						.getAutoBrandName()
						+ " "
						+ MainApp.theApp.mLoginUtils.getTouristCar()
								.getAutoModelName() + " "
						+ StaticMember.autoModelyear);
			}
		}

		// Logs the home-entered analytics event, id 1, on every resume.
		umengEnter(1);
	}

	// 初始化顶部栏
	private void initTopBar(View view) {
		main_left = (TextView) view.findViewById(R.id.main_left);
		main_right = (ImageView) view.findViewById(R.id.main_right);

		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);

		// The message badge starts hidden; getHome shows it only when messageCount is above zero.
		msgView = (BadgeView) view.findViewById(R.id.bv_msg_count);
		msgView.setBadgeBackgroundColor(getResources()
				.getColor(R.color.white));
		msgView.setVisibility(View.GONE);
	}

	/**
	 * Wires every view once. The order matters: the pager pages and adapters must exist before the
	 * project requests at the end, whose callbacks notify those adapters and resize the pager.
	 */
	private void initView(View view) {
		initTopBar(view);

		tv_car_show = (TextView) view.findViewById(R.id.tv_car_show);
		tv_car_show.setOnClickListener(this);
		iv_car = (ImageView) view.findViewById(R.id.iv_car);
		mImageLoader = ImageLoader.getInstance();

		bt_all = (Button) view.findViewById(R.id.bt_all);
		bt_all.setOnClickListener(this);

		sv = (AbOuterScrollView) view.findViewById(R.id.sv);

		ad_ll = (LinearLayout) view.findViewById(R.id.ad_ll);
		mSlidingPlayView = new AbSlidingPlayView(getActivity());
		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		mSlidingPlayView.setParentScrollView(sv);

		// Banner height is 40 percent of the screen width, truncated to an int; a 1080-pixel-wide
		// screen gives a 432-pixel banner.
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		mSlidingPlayView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (width * 0.4)));

		ad_ll.addView(mSlidingPlayView);
		mSlidingPlayView.startPlay();
		mSlidingPlayView
				.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {

					@Override
					public void onClick(int position) {
						// When the ad load fails, the banner holds one placeholder slide while
						// adLists is empty, so position 0 is not less than size 0 and the tap is
						// ignored.
						if (position >= adLists.size()) {// 占位图没有广告
							return;
						}
						String url = adLists.get(position).getHttpUrl();
						String title = adLists.get(position).getAdname();
						
						
						// 以#1结尾的广告链接直接进入对应项目的服务选择
						if(url.endsWith("#1")){
							// For a link whose query is projectID=12 and which ends in #1, the
							// text between the first ? and the first # is projectID=12, and
							// getParams then returns 12.
							int index = url.indexOf("?");
							int index2 = url.indexOf("#");
							String params = url.substring(index+1, index2);
							Log.d("debugtag","--params-->"+params);
							String projectID = getParams(params,"projectID");
							goSelectServices(projectID);
						}else{
							// Any other ad opens in the in-app web view with the ad name as title.
							Intent intent = new Intent(getActivity(),WebViewActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					}
				});

		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the pull-down header is used; loading more at the bottom is turned off.
		mAbPullToRefreshView.setLoadMoreEnable(false);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		initGridView(view);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		ProPager = (ViewPager) view.findViewById(R.id.pager);

		// Each pager page inflates its own copy of the same grid layout, so the three grids are
		// separate views sharing one item layout.
		View view1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.gv_project_layout, null);

		mProGridView = (MyGridView) view1.findViewById(R.id.gv_project);
		normalAdapter = new ProjectGridAdapter(getActivity(),projectNormalList);
		mProGridView.setAdapter(normalAdapter);
		mProGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// An isKT of 0 marks a project that is not yet available: only a toast is shown.
				// Otherwise the tap is logged as event 7 with the project name, and the numeric
				// project ID goes to goSelectServices as a string.
				if (projectNormalList.get(position).getIsKT() == 0){
					Toast.makeText(getActivity(), "暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
				}else{
					umengClickProject(7,projectNormalList.get(position).getProjectName());
					goSelectServices(projectNormalList.get(position).getProjectID() + "");
				}
			}
		});

		View view2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.gv_project_layout, null);

		mProGridView1 = (MyGridView) view2.findViewById(R.id.gv_project);
		modifyAdapter = new ProjectGridAdapter(getActivity(),projectModifylList);
		// Same handling as the first page, but reading the modify list that backs page 1.
		mProGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (projectModifylList.get(position).getIsKT() == 0){
					Toast.makeText(getActivity(), "暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
				}else{
					umengClickProject(7,projectModifylList.get(position).getProjectName());
					goSelectServices(projectModifylList.get(position).getProjectID() + "");
				}
			}
		});
		mProGridView1.setAdapter(modifyAdapter);
		
		View view3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.gv_project_layout, null);

		mProGridView2 = (MyGridView) view3.findViewById(R.id.gv_project);
		depthAdapter = new ProjectGridAdapter(getActivity(),projectDepthlList);
		// Same handling again, reading the depth list that backs page 2.
		mProGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (projectDepthlList.get(position).getIsKT() == 0){
					Toast.makeText(getActivity(), "暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
				}else{
					umengClickProject(7,projectDepthlList.get(position).getProjectName());
					goSelectServices(projectDepthlList.get(position).getProjectID() + "");
				}
			}
		});
		mProGridView2.setAdapter(depthAdapter);
		
		// Page order here fixes the mapping: getProject type 1 fills page 0, type 2 fills page 1
		// and type 3 fills page 2.
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);

		proAdapter = new MyPagerAdapter(listViews);

		ProPager.setAdapter(proAdapter);
		indicator.setViewPager(ProPager);
		indicator.setCentered(false);

		// Sized before any data arrives, so the pager starts at the height of page 0 with an empty
		// grid.
		resetViewPagerHeight(0);

		ProPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Each page sets its section title and resizes the pager to that page's own
				// measured height, so a short grid leaves no empty gap.
				switch (position) {
				case 0:
					tv_title.setText("常规保养");
					resetViewPagerHeight(0);
					indicator.setCurrentItem(0);
					break;
				case 1:
					tv_title.setText("维修改装");
					indicator.setCurrentItem(1);
					resetViewPagerHeight(1);
					break;
				case 2:
					tv_title.setText("深度养护");
					indicator.setCurrentItem(2);
					resetViewPagerHeight(2);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// Fills the two timestamps the same way onHeaderRefresh does, then passes them both in the
		// URL query and as posted fields.
		if (TextUtils.isEmpty(MainApp.theApp.mLoginUtils
				.getlastViewEvaluate())) {
			lastViewEvaluate = DateUtil
					.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		} else {
			lastViewEvaluate = MainApp.theApp.mLoginUtils
					.getlastViewEvaluate();
		}

		if (TextUtils
				.isEmpty(MainApp.theApp.mLoginUtils.getlastViewActivity())) {
			lastViewActivity = DateUtil
					.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		} else {
			lastViewActivity = MainApp.theApp.mLoginUtils
					.getlastViewActivity();
		}

		final String[] key = { "lastViewEvaluate", "lastViewActivity",
				"userID" };
		final String[] value = { lastViewEvaluate, lastViewActivity,
				MainApp.userid + "" };

		// Starts all first loads at once; their responses may arrive in any order and each one
		// updates only its own views.
		getHome(
				URLString.getParams(key, value),lastViewEvaluate,lastViewActivity);
		getAd();
		getProject(1);
		getProject(2);
		getProject(3);
	}
	
	/**
	 * Rule: no project flow starts without a car model. A logged-in user without a saved model, or
	 * a tourist whose car has no model name, is sent to brand selection with from=1 and the method
	 * returns before any request is made.
	 */
	private void goSelectServices(String id){
		if (MainApp.userid > 0) {
			if(TextUtils.isEmpty(MainApp.theApp.mLoginUtils.getUserAutoModelName())) {
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), SelectCarBrandActivity.class);
				intent1.putExtra("from", 1);
				intent1.putExtra("title", "选择品牌");
				startActivity(intent1);
				return;
			}
		}else{
			if(TextUtils.isEmpty(MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName())) {
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), SelectCarBrandActivity.class);
				intent1.putExtra("from", 1);
				intent1.putExtra("title", "选择品牌");
				startActivity(intent1);
				return;
			}
		}
		// Reached only once a model is known; the server reply then chooses the next screen.
		getmaintainsparams(id);
	}

	/**
	 * Makes the pager as tall as the chosen page, since a ViewPager does not size itself to its
	 * content inside a scroll view.
	 */
	public void resetViewPagerHeight(int position) {
		View child = listViews.get(position);
		if (child != null) {
			// Measure specs of 0 are UNSPECIFIED, so the page reports its full natural height for
			// all current grid rows, not a height clipped by the pager.
			child.measure(0, 0);
			int h = child.getMeasuredHeight();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ProPager
					.getLayoutParams();
			params.height = h;
			ProPager.setLayoutParams(params);
		}
	}

	/**
	 * Shortcut grid: positions 0 to 2 open the construction-flow screen with from set to the
	 * position and log events 2 to 4; position 3 opens the evaluate list.
	 */
	private void initGridView(View view) {
		mGridView = (MyGridView) view.findViewById(R.id.gv_title);

		titleAdapter = new GridAdapter(this.getActivity());
		mGridView.setAdapter(titleAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					umengClick(2);
					Intent intent0 = new Intent();
					intent0.setClass(getActivity(),
							ConstructionFlowActivity.class);
					intent0.putExtra("from", 0);
					startActivity(intent0);
					break;
				case 1:
					umengClick(3);
					Intent intent1 = new Intent();
					intent1.setClass(getActivity(),
							ConstructionFlowActivity.class);
					intent1.putExtra("from", 1);
					startActivity(intent1);
					break;
				case 2:
					umengClick(4);
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(),
							ConstructionFlowActivity.class);
					intent2.putExtra("from", 2);
					startActivity(intent2);
					break;
				// Saving the current time as the last evaluate view happens before the list opens,
				// so the next getHome sends a later timestamp and the count it returns can drop
				// back.
				case 3:
					umengClickEvaluate(5);
					MainApp.theApp.mLoginUtils
							.saveLastViewEvaluate(DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					Intent intent3 = new Intent(getActivity(),
							EvaluateListActivity.class);
					startActivity(intent3);
					break;
				}
			}
		});
	}

	/**
	 * Repeats initView's loads with freshly read timestamps. isRefresh is set first so that a
	 * project response can end the header animation.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		if (TextUtils.isEmpty(MainApp.theApp.mLoginUtils
				.getlastViewEvaluate())) {
			lastViewEvaluate = DateUtil
					.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		} else {
			lastViewEvaluate = MainApp.theApp.mLoginUtils
					.getlastViewEvaluate();
		}

		if (TextUtils
				.isEmpty(MainApp.theApp.mLoginUtils.getlastViewActivity())) {
			lastViewActivity = DateUtil
					.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		} else {
			lastViewActivity = MainApp.theApp.mLoginUtils
					.getlastViewActivity();
		}

		final String[] key = { "lastViewEvaluate", "lastViewActivity",
				"userID" };
		final String[] value = { lastViewEvaluate, lastViewActivity,
				MainApp.userid + "" };
		getHome(
				URLString.getParams(key, value),lastViewEvaluate,lastViewActivity);

		getAd();
		getProject(1);
		getProject(2);
		getProject(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_car_show:
			// The label text tells whether a car exists: the placeholder leads to brand selection,
			// and any other text opens the car list.
			if (tv_car_show.getText().toString().equals("添加您的车型")) {
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), SelectCarBrandActivity.class);
				intent1.putExtra("from", 1);
				intent1.putExtra("title", "选择品牌");
				startActivity(intent1);
				return;
			} else {
				Intent intentCarList = new Intent(getActivity(),
						MyCarListAcivity.class);
				startActivity(intentCarList);
			}
			break;
		case R.id.bt_all:
			umengClick(8);
			Intent intent = new Intent(getActivity(),
					SelectProjectActivity.class);
			startActivity(intent);
			break;
		case R.id.main_left:
			Intent intentCity = new Intent(getActivity(),
					SelectCityActivity.class);
			startActivity(intentCity);
			break;
		case R.id.main_right:
			// The message center needs a login; visitors are sent to the login screen.
			if (MainApp.userid > 0) {
				Intent intentMsg = new Intent(getActivity(),
						WebViewActivity.class);
				intentMsg.putExtra("title", "消息中心");
				intentMsg.putExtra("from", 7);
				intentMsg.putExtra("url",
						"http://wx.carcare.example/webview/myMsg.html");
				startActivity(intentMsg);
			} else {
				Intent intentLogin = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(intentLogin);
			}

			break;
		}
	}

	/**
	 * Kept as a field so getHome can pass in the evaluate count and redraw the grid.
	 */
	GridAdapter titleAdapter;

	/**
	 * Adapter for the fixed shortcut grid. Its size always comes from titleImags, and count only
	 * controls the badge on position 3.
	 */
	class GridAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Evaluate count shown as a badge; zero or less hides the badge.
		 */
		public int count ;

		public void setCount(int count) {
			this.count = count;
		}

		public GridAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return titleImags.length;
		}

		@Override
		public Object getItem(int position) {
			return titleImags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new item view is inflated on each call, without reusing convertView, so its badge and
		 * animation state are set from scratch every time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.gv_title_item, null);
			ImageView view1 = (ImageView) view.findViewById(R.id.grid_item);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			BadgeView bv_count = (BadgeView) view.findViewById(R.id.bv_count);

			view1.setBackgroundResource(titleImags[position]);
			tv_title.setText(titles[position]);

			// The badge appears only on the fourth item. Counts 1 to 99 show as digits; 100 or
			// more show 99+, for example 150 shows 99+.
			if (position == 3 && count > 0) {
				bv_count.setVisibility(View.VISIBLE);
				if (count < 100) {
					bv_count.setText(count + "");
				} else {
					bv_count.setText("99+");
				}

			} else {
				bv_count.setVisibility(View.GONE);
			}

			// When the stored first-use value is 0, each icon gets the shake animation every time
			// the grid draws its views.
			if (MainApp.theApp.mLoginUtils.getFirstUse() == 0) {
				animShake(view1);
			}
			return view;
		}

	}

	// 摇头动画
	private void animShake(View v) {
		// Loads the rotate animation resource and starts it on the given view.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);
		v.startAnimation(animation);
	}

	// 获取首页信息
	private void getHome(String params,String lastViewEvaluate,String lastViewActivity) {
		// Sends the two timestamps and the user id to the home endpoint. The reply's body field is
		// a JSON string that must be parsed a second time to reach messageCount, evaluateCount,
		// activityCount and myInfoCount.
		HttpRequest httpRequest = new HttpRequest(getActivity(),
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// A response that arrives after the fragment has left its activity is
						// dropped, since the toast and views need a context.
						if (getActivity() != null) {
							if (result == null) {
								Toast.makeText(getActivity(), "网络不稳定",
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONObject json = new JSONObject(result);
									JSONObject res = new JSONObject(json
											.getString("body"));
									// getInt throws if a field is missing, and the catch below
									// then skips every step after that field.
									int messageCount = res.getInt("messageCount");

									// Same cap as the grid badge: 1 to 99 show as digits, 100 or
									// more show 99+, and zero or less hides the badge.
									if (messageCount > 0) {
										if (messageCount < 100) {
											msgView.setText(messageCount + "");
										} else {
											msgView.setText("99+");
										}

										msgView.setVisibility(View.VISIBLE);
									} else {
										msgView.setVisibility(View.GONE);
									}

									evaluateCount = res.getInt("evaluateCount");
									titleAdapter.setCount(evaluateCount);
									titleAdapter.notifyDataSetChanged();
									int activityCount = res
											.getInt("activityCount");

									// Bottom tabs 0 and 1 are updated only for positive counts; a
									// zero count leaves whatever they last showed.
									if (ac != null && activityCount > 0) {
										ac.upDateBottom(0, activityCount);
									}
									int myInfoCount = res.getInt("myInfoCount");

									if (ac != null && myInfoCount > 0) {
										ac.upDateBottom(1, myInfoCount);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

		httpRequest.postForString(
				AppDefs.getPostURL(
						AppDefs.GETHOME,
						params),
						new String[]{"lastViewEvaluate","lastViewActivity","userID"},
						new String[]{lastViewEvaluate,lastViewActivity,MainApp.userid + ""},
						true);

	}

	/**
	 * Loads one project category: 1 regular, 2 modify, 3 depth. The reply fills the matching list
	 * and adapter.
	 */
	private void getProject(final int proType) {
		HttpRequest httpRequest = new HttpRequest(getActivity(),
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// Runs before the activity check, so a response that arrives after detach
						// still stops the refresh animation.
						if (isRefresh) {
							mAbPullToRefreshView.onHeaderRefreshFinish();
							isRefresh = false;
						}
						if (getActivity() != null) {
							if (result == null) {
								Toast.makeText(getActivity(), "网络不稳定",
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONObject json = new JSONObject(result);

									String body = json.getString("body");
									// An empty body or [] leaves the existing list, grid and pager
									// height unchanged.
									if ((!TextUtils.isEmpty(body))
											&& (!"[]".equals(body))) {
										Gson gson = new Gson();
										Type type = new TypeToken<List<ProjectBean>>() {
										}.getType();
										List<ProjectBean> templist = gson
												.fromJson(body, type);

										if (templist != null) {
											// Clear and addAll keep the same list object that the
											// adapter was built with; a type outside 1 to 3
											// updates nothing.
											if(proType == 1){
												projectNormalList.clear();

												projectNormalList.addAll(templist);
												normalAdapter.notifyDataSetChanged();
											}else if(proType == 2){
												projectModifylList.clear();
												
												projectModifylList.addAll(templist);
												modifyAdapter.notifyDataSetChanged();
											}else if(proType == 3){
												projectDepthlList.clear();
												
												projectDepthlList.addAll(templist);
												depthAdapter.notifyDataSetChanged();
											}
										}
										// Resizes to the page being shown, since its row count may
										// have changed; updating a hidden page leaves the current
										// height as it is.
										resetViewPagerHeight(ProPager.getCurrentItem());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

		// projectType is sent both in the URL query and as a posted field.
		httpRequest.postForString(
				AppDefs.getPostURL(
						AppDefs.GETPROJECT,
						"projectType="+proType),
						new String[]{"projectType"},
						new String[]{proType+""},
						true);
	}
	
	/**
	 * Returns the value of the first &-separated pair that contains name and has exactly one '=',
	 * or an empty string. For a=1&projectID=12 and projectID it returns 12; a pair like x=y=z is
	 * skipped.
	 */
	private String getParams(String paramsStr,String name){
		String[] params = paramsStr.split("&");
		String result = "";
		if(params != null){
			for(String param : params){
				if(param.contains(name)){
					String[] temp = param.split("=");
					if (temp.length == 2){
						Log.d("debugtag","--value-->"+temp[1]);
						result = temp[1];
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Loads banner ads. Success rebuilds one slide per ad, with images fetched by the image
	 * loader. A null reply or bad JSON leaves a single placeholder slide and an empty adLists,
	 * which the click handler then ignores.
	 */
	private void getAd() {
		HttpRequest httpRequest = new HttpRequest(getActivity(),
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (getActivity() != null) {
							if (result == null) {
								// Clearing adLists together with the slides keeps slide positions
								// in step with list indexes for the click handler.
								adLists.clear();
								mSlidingPlayView.removeAllViews();

								View mPlayView = LayoutInflater.from(
										getActivity()).inflate(
										R.layout.ad_view_item, null);
								ImageView mPlayImage = (ImageView) mPlayView
										.findViewById(R.id.mPlayImage);
								mPlayImage
										.setBackgroundResource(R.drawable.icon_load);

								mSlidingPlayView.addView(mPlayView);

								Toast.makeText(getActivity(), "网络不稳定",
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONObject json = new JSONObject(result);

									String adList = json.getString("body");

									// An empty or [] body keeps both the previous slides and
									// adLists.
									if ((!TextUtils.isEmpty(adList))
											&& (!"[]".equals(adList))) {
										Gson gson = new Gson();
										Type type = new TypeToken<List<AdBean>>() {
										}.getType();
										List<AdBean> templist = gson.fromJson(
												adList, type);

										if (templist != null) {
											adLists.clear();

											adLists.addAll(templist);
										}

										// Slides are rebuilt from adLists in list order, so slide
										// position i always maps to adLists index i.
										mSlidingPlayView.removeAllViews();
										for (final AdBean bean : adLists) {
											View mPlayView = LayoutInflater
													.from(getActivity())
													.inflate(
															R.layout.ad_view_item,
															null);
											ImageView mPlayImage = (ImageView) mPlayView
													.findViewById(R.id.mPlayImage);
											ImageLoader.getInstance()
													.displayImage(
															bean.getImgUrl(),
															mPlayImage,
															MainApp.theApp.options);

											mSlidingPlayView.addView(mPlayView);

										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
									adLists.clear();
									mSlidingPlayView.removeAllViews();

									View mPlayView = LayoutInflater.from(
											getActivity()).inflate(
											R.layout.ad_view_item, null);
									ImageView mPlayImage = (ImageView) mPlayView
											.findViewById(R.id.mPlayImage);
									mPlayImage
											.setBackgroundResource(R.drawable.icon_load);

									mSlidingPlayView.addView(mPlayView);
								}
							}
						}
					}
				});

		// Aid is sent as 2 both in the query and as a posted field; unlike the other requests, the
		// last postForString argument here is false.
		String[] key = { "Aid" };
		String[] value = { "2" };

		String url = AppDefs
				.getPostURL(
						AppDefs.GETADVERTISE,
						URLString.getParams(key, value));

		httpRequest.postForString(url, key, value, false);

	}

	/**
	 * Pager adapter over a fixed list of pre-built pages. Each page view serves as its own key,
	 * and because the pages are kept in listViews they are added and removed again rather than
	 * rebuilt.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the page from the pager; the view itself stays in the list for later reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Inserts the page at child index 0 and returns the view itself, which isViewFromObject
		 * then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means no page state is saved or restored by this adapter.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	// 统计首页点击事件
	private void umengClick(int id) {
		// Logs a home click event whose id is sent as a string. Logged-in users are tagged with
		// their phone number and visitors with a fixed visitor label.
		HashMap<String, String> map = new HashMap<String, String>();
		if (MainApp.userid > 0) {
			map.put("userinfo", "登录用户" + MainApp.theApp.mLoginUtils.getUserPhone());
		}else{
			map.put("userinfo", "游客");
		}
		MobclickAgent.onEvent(getActivity(), id+"",map);
	}
	
	// 统计首页tab点击事件
		private void umengClickEvaluate(int id) {
			// Like umengClick, but also reports whether the last home reply had a positive
			// evaluate count.
			HashMap<String, String> map = new HashMap<String, String>();
			if (MainApp.userid > 0) {
				map.put("userinfo", "登录用户" + MainApp.theApp.mLoginUtils.getUserPhone());
			}else{
				map.put("userinfo", "游客");
			}
			
			if (evaluateCount > 0){
				map.put("newContent", "有新内容");
			}else{
				map.put("newContent", "无新内容");
			}
			MobclickAgent.onEvent(getActivity(), id+"",map);
		}
		
		// 统计首页进入时
		private void umengEnter(int id) {
			// Records the current and located city names, plus the same first-use value that the
			// grid animation checks, under appOpenCount.
			HashMap<String, String> map = new HashMap<String, String>();
			if (MainApp.userid > 0) {
				map.put("userinfo", "登录用户" + MainApp.theApp.mLoginUtils.getUserPhone());
			}else{
				map.put("userinfo", "游客");
			}
			
			map.put("currentCity", StaticMember.curCityName);
			map.put("locationCity", StaticMember.currentDistrictName);
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
			
			MobclickAgent.onEvent(getActivity(), id+"",map);
		}
		
		// 统计首页项目点击事件
		private void umengClickProject(int id,String project) {
			// Also records the car model. For a tourist this is the brand and model names joined
			// with no separator.
			HashMap<String, String> map = new HashMap<String, String>();
			if (MainApp.userid > 0) {
				map.put("userinfo", "登录用户" + MainApp.theApp.mLoginUtils.getUserPhone());
				map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
			}else{
				map.put("userinfo", "游客");
				map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName() + MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
			}
			map.put("project", project+"");
			MobclickAgent.onEvent(getActivity(), id+"",map);
		}
		
		 // 检查是否有保养参数列表
		private void getmaintainsparams(final String projectids) {
			// Asks the server for maintenance parameters of the given projects and car. A
			// non-empty list goes to the parameter selection screen with the raw body string; an
			// empty list or null goes straight to first-order services, passing the body as
			// paramskv.
			HttpRequest httpRequest = new HttpRequest(getActivity(),
					new HttpRequestCallback<String>() {

						@Override
						public void onResult(String result) {
							if (getActivity() != null) {
								if (result == null) {
									Toast.makeText(getActivity(), "网络不稳定",
											Toast.LENGTH_SHORT).show();
								} else {
									try {
										JSONObject json = new JSONObject(result);
										String params = json.getString("body");
										Gson gson = new Gson();
										Type type = new TypeToken<List<ParamKey>>() {
										}.getType();
										List<ParamKey> paramList = gson.fromJson(params,
												type);
										
										// A body of [] parses to an empty list, so it falls
										// through to the order screen.
										if (paramList != null && paramList.size() > 0) {
											Intent intentSel = new Intent(getActivity(),
													SelectAntifreezeOrTransmissionActivity.class);
											intentSel.putExtra("params", params);
											intentSel.putExtra("ids", projectids);
											startActivity(intentSel);
										} else {
											Intent intent2 = new Intent(getActivity(),
													FirstOrderServicesActivity.class);
											intent2.putExtra("ids", projectids);
											intent2.putExtra("paramskv", params);
											startActivity(intent2);
										}
									} catch (Exception e) {
										// This catch takes any Exception, so JSON or Gson parse
										// failures also end with only the network toast.
										Toast.makeText(getActivity(), "网络不稳定",
												Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}
							}
						}
					});

			String[] key;
			String[] value;

			// A userid of exactly 0 sends the tourist model id and year; any other value sends the
			// user's saved car model id and year under userAutoModelID.
			if (MainApp.userid == 0) {
				key = new String[] { "autoModelID", "projectIDs", "year" };
				value = new String[] { StaticMember.autoModelID + "",
						projectids, StaticMember.autoModelyear };
			} else {
				key = new String[] { "userAutoModelID", "projectIDs", "year" };
				value = new String[] { StaticMember.userautoModelID + "",
						projectids, StaticMember.userautoModelyear };
			}
			String url = AppDefs.getPostURL(
					AppDefs.GETMAINTAINPARAMS,
					URLString.getParams(key, value));
			httpRequest.postForString(url, key, value, true);
		}
	
}
