/*
 * Lets the user file an after-sales or refund request for one order and attach up to three photos.
 * The order details come in through the Intent, and the "from" extra picks the mode. The photo
 * grid is backed by the app-wide MainApp.theApp.picList. Entries marked hasDel are uploaded
 * pictures, and an unmarked entry is the plus-icon slot the user taps. Each photo taken or picked
 * is uploaded at once, and its returned id and extension are stored in its list entry. On submit,
 * the chosen reason category, the text and the joined image ids are posted together, and the list
 * is cleared in onDestroy.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.adapter.AddPictureAdapter;
import com.mc.bean.AddPicBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AbViewUtil;
import com.mc.util.AppDefs;
import com.mc.util.FileUtils;
import com.mc.util.ImageUtils;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.CameraPopWindow;
import com.mc.view.ClearEditText;
import com.mc.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterSalesActivity extends Activity implements View.OnClickListener{
	private ImageView main_left;
	private TextView main_title,tv_why;
	private TextView main_right,tv_select,tv_taocan,tv_order,
	tv_shop_name,tv_time;// 选择按钮
	private AddPictureAdapter addAdapter;
	private CameraPopWindow popView;// 底部弹出图片选择窗
	private MyGridView gv_pic;
	private ClearEditText et_content;
	/**
	 * curBtm keeps the last camera thumbnail so the upload callback can show it; addBtm is the
	 * plus icon set on every placeholder entry.
	 */
	private Bitmap curBtm,addBtm;// 当前拍照选照切换原图
	/**
	 * type is sent as the "type" field of each image upload; curPosition is the grid index of the
	 * tapped placeholder, where the next picture or pictures land.
	 */
	private int type = 1405,curPosition,orderid;// 用于标识文件的相应类型
	private String stationName,time,order,taocan;
	
	private AlertDialog fDialog;// 选择服务服务提示框
	private String[] fVaues;// 服务类型
	private NumberPicker mfSpinner;// 选择服务类型
	private AlertDialog sureDialog;
	private int from;// 1:申请售后;2：退款
	/**
	 * Picker index 0 to 3; category becomes select + 1 only when the dialog is confirmed.
	 */
	private int select = 0;// numberPicker默认选择的事件
	int customerType =0;// 1:售后，2:退款
	int category = 0;// 原因类型 1:服务网点相关，2:商品配件相关，3:服务问题相关，4:其他

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_after_sale_layout);
		from = getIntent().getIntExtra("from", 0);
		// Any "from" other than 1, including a missing extra (0), is treated as a refund.
		customerType = from == 1 ? 1 : 2;
		orderid = getIntent().getIntExtra("orderid", 0);
		stationName = getIntent().getStringExtra("stationName");
		time = getIntent().getStringExtra("time");
		order = getIntent().getStringExtra("order");
		taocan = getIntent().getStringExtra("taocan");
		// customerType is always 1 or 2 here, so the confirmation dialog always gets one of its
		// two messages.
		initSureDialog(customerType);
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
		// 第一次加载、加载完图片之后
		if (MainApp.theApp.picList != null && MainApp.theApp.picList.size() == 0
				|| getShowCount() == 2 && MainApp.theApp.picList.size() < 3) {
			addBtm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_add_pic);
			AddPicBean ab = new AddPicBean();
			ab.setBtm(addBtm);
			MainApp.theApp.picList.add(ab);
		}
	
		// addAdapter already exists because onCreate runs initView before the first onResume.
		addAdapter.notifyDataSetChanged();
	}

	/**
	 * 绑定主题栏
	 */
	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		
		if (from == 1) {
			main_title.setText("申请售后");
		} else {
			main_title.setText("申请退款");
		}
	
		main_right.setText("提交");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tv_taocan = (TextView)findViewById(R.id.tv_taocan);
		tv_order = (TextView)findViewById(R.id.tv_order);
		tv_shop_name = (TextView)findViewById(R.id.tv_shop_name);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_taocan.setText(taocan);
		tv_shop_name.setText(stationName);
		tv_order.setText(order);
		tv_time.setText(time);
		tv_select = (TextView)findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
		tv_why = (TextView)findViewById(R.id.tv_why);
		et_content = (ClearEditText)findViewById(R.id.et_content);
		
		if (from == 1) {
			tv_why.setText("申请售后原因");
			et_content.setHint("申请售后说明");
		} else {
			tv_why.setText("申请退款原因");
			et_content.setHint("申请退款说明");
		}
		initDialog();
		gv_pic = (MyGridView)findViewById(R.id.gv_pic);
		addAdapter = new AddPictureAdapter(AfterSalesActivity.this,MainApp.theApp.picList);
		gv_pic.setAdapter(addAdapter);
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uploaded pictures open the full-screen viewer; any other entry is a placeholder
				// and opens the camera/album chooser.
				if (MainApp.theApp.picList.get(position).isHasDel()) {
					Intent intent = new Intent();
					intent.setClass(AfterSalesActivity.this,
							ViewPagerActivity.class);
					startActivity(intent);
				} else {
					curPosition = position;
					popView.showAsDropDown(view);
				}
			}
		});
		popView = new CameraPopWindow(AfterSalesActivity.this);
		popView.setBtnClickListener(new CameraPopWindow.OnBtnClickListener() {
			@Override
			public void pictureClick() {
				Intent intent = new Intent(AfterSalesActivity.this,
						SelectPhotoActivity.class);
				// Limits the album pick to the free slots; e.g. tapping slot 1 allows 3 - 1 = 2
				// pictures.
				intent.putExtra("max", 3 - curPosition);
				startActivityForResult(intent, StaticMember.GET_PIC_FROM_ALBUM);
				popView.dismiss();
			}

			@Override
			public void cancelClick() {
				popView.dismiss();
			}

			@Override
			public void cameraClick() {
				Intent intent = new Intent();
				// No output file is given, so the camera app returns only a thumbnail Bitmap in
				// the "data" extra, which is read in onActivityResult.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, StaticMember.GET_PIC_FROM_CAMERA);
				popView.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == StaticMember.GET_PIC_FROM_CAMERA) {
			// 拍照
			if (resultCode == Activity.RESULT_OK) {
				if (!FileUtils.hasSDCard()) {
					Toast.makeText(AfterSalesActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
				} else {
					curBtm = (Bitmap) data.getExtras().get("data");
					if (curBtm != null) {
						String realpath = ImageUtils.saveToLocalPNG(curBtm);
						File file = new File(realpath);
						upLoadImg(file, curPosition, -1);
					}
				}
			}
		} else if (requestCode == StaticMember.GET_PIC_FROM_ALBUM) {
			if (resultCode == Activity.RESULT_OK) {
				// Adds one placeholder per extra selected image so that every index curPosition +
				// i exists before the callbacks fill them. E.g. with curPosition 1 and two images,
				// one entry is added and slots 1 and 2 are filled.
				for (int i = 0; i < MainApp.theApp.mSelectedImage.size() - 1; i++) {
					AddPicBean apb = new AddPicBean();
					apb.setBtm(addBtm);
					MainApp.theApp.picList.add(apb);
				}
				for (int i = 0; i < MainApp.theApp.mSelectedImage.size(); i++) {
					// The timestamp plus loop index keeps the file names of one batch distinct.
					File file = new File(FileUtils.getImgPath(), System.currentTimeMillis() + "_" + i + ".jpg");
					Bitmap btm = ImageUtils.getimage(
							MainApp.theApp.mSelectedImage.get(i),
							AbViewUtil.getWindowWidth(AfterSalesActivity.this),
							AbViewUtil.getWindowHeigh(AfterSalesActivity.this));
					ImageUtils.compressBmpToFile(btm, file);
					// position i lets the callback decode the same selected image again for the
					// thumbnail.
					upLoadImg(file, curPosition + i, i);
				}
			}
		}
	}

	/*
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_select:
			fDialog.show(); 
			break;
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			// category stays 0 until the reason dialog is confirmed, so submitting without a
			// reason is blocked with a mode-specific message.
			if (category == 0) {
				if (customerType==1) {
					Toast.makeText(AfterSalesActivity.this, "请选择申请售后的原因！",
							Toast.LENGTH_SHORT).show();
				}else if(customerType==2){
					Toast.makeText(AfterSalesActivity.this, "请选择退款原因！",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			String content = et_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				if (customerType==1) {
					Toast.makeText(AfterSalesActivity.this, "请填写申请售后说明！",
							Toast.LENGTH_SHORT).show();
				}else if(customerType==2){
					Toast.makeText(AfterSalesActivity.this, "请填写申请退款说明！",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			setCustomerService(orderid,content,getUpLoadImgs());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// picList is shared app state, so it is emptied here; otherwise pictures from this request
		// would show up the next time the screen opens.
		MainApp.theApp.picList.clear();
	}

	/**
	 * 完善上传图片和基本信息
	 */
	@SuppressWarnings("deprecation")
	private void upLoadImg(File img, final int index, final int position) {
		HttpRequest httpRequest = new HttpRequest(AfterSalesActivity.this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						// A null result means the request failed; the slot stays a placeholder.
						if (result == null) {
							Toast.makeText(AfterSalesActivity.this, "上传失败！",
									Toast.LENGTH_SHORT).show();
						} else if (!isFinishing()) {
							try {
								JSONObject json = new JSONObject(result);
								// "body" holds a JSON string, so it is parsed a second time.
								JSONObject res = new JSONObject(
										json.getString("body"));
								MainApp.theApp.picList.get(index).setId(
										res.getInt("imgID"));
								MainApp.theApp.picList.get(index).setImgpath(
										res.getString("imgUrl"));
								MainApp.theApp.picList.get(index).setExtName(
										res.getString("extName"));
								// -1 marks a camera upload, whose thumbnail is curBtm; other
								// values index into mSelectedImage.
								if (position == -1) {// 拍照
									MainApp.theApp.picList.get(index)
											.setBtm(curBtm);
								} else {
									MainApp.theApp.picList
											.get(index)
											.setBtm(ImageUtils
													.getimage(
															MainApp.theApp.mSelectedImage
																	.get(position),
															AbViewUtil
																	.getWindowWidth(AfterSalesActivity.this),
															AbViewUtil
																	.getWindowHeigh(AfterSalesActivity.this)));
								}
								// Marking the entry counts it in getShowCount and getUpLoadImgs
								// and makes a tap open the viewer.
								MainApp.theApp.picList.get(index).setHasDel(
										true);
								// Adds a new plus slot while there is room. E.g. [photo] becomes
								// [photo, plus]; at three entries no slot is added, capping the
								// grid at three pictures.
								if (MainApp.theApp.picList.size() <= 2) {
									// 启动加号图片
									AddPicBean apb = new AddPicBean();
									apb.setBtm(addBtm);
									MainApp.theApp.picList.add(apb);
								}
								addAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								Toast.makeText(AfterSalesActivity.this, "上传失败！",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "userID", "type", "fileName" };
		// The same three fields go both into the URL query and into the multipart form.
		String[] value = { "" + MainApp.userid, type + "", "fileImg" };
		String url = AppDefs.getPostURL(
				AppDefs.UPLOADIMG,
				URLString.getParams(key, value));
		httpRequest.upLoadFile(url, new String[] { "userID", "type",
				"fileName" }, new Object[] { "" + MainApp.userid, type + "",
				"fileImg" }, "fileImg", img, true);
	}

	/**
	 * 统计已上传的图片数量
	 * 
	 * @return
	 */
	public int getShowCount() {
		int count = 0;
		for (AddPicBean ab : MainApp.theApp.picList) {
			if (ab.isHasDel()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 将上传成功的图片ID和扩展名用逗号连接在一起
	 * 
	 * @return
	 */
	public String getUpLoadImgs() {
		StringBuilder sb = new StringBuilder();
		for (AddPicBean ab : MainApp.theApp.picList) {
			// Only uploaded entries that got a positive server id are included.
			if (ab.isHasDel() && ab.getId() > 0) {
				sb.append(ab.getId()).append(ab.getExtName()).append(",");
			}
		}
		// Joins id and extension per picture and drops the trailing comma, e.g. "12A,15B" for ids
		// 12 and 15 with extensions A and B. It returns "" when there are none.
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1).toString()
				: "";
	}
	
	/**
	 * 提交售后或退款申请
	 */
	@SuppressWarnings("deprecation")
	private void setCustomerService(int orderID,String remark,String img) {
		HttpRequest httpRequest = new HttpRequest(AfterSalesActivity.this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(AfterSalesActivity.this, "网络不稳定!",Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								// State 1 means accepted; the confirmation dialog then closes the
								// screen. Otherwise the server's ErrMsg is shown.
								if (res.getInt("State")==1) {
									sureDialog.show();
								} else {
									Toast.makeText(AfterSalesActivity.this,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "userID", "orderID", "customerType", "category","remark","img" };
		// customerType and category come from the fields, not the parameters; img may be "" when
		// no picture was uploaded.
		String[] value = { "" + MainApp.userid, orderID+"",customerType+"",category+"", remark, img };
		String url = AppDefs
				.getPostURL(
						AppDefs.SETCUSTOMERSERVICE,
						URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
	/**
	 * 初始化服务选择框
	 */
	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(AfterSalesActivity.this);
		View view = inflater.inflate(R.layout.dialog_select, null);
			fVaues = new String[] { "服务网点相关", "商品配件相关", "服务问题相关","其他" };
		
		mfSpinner = (NumberPicker) view.findViewById(R.id.np_select);
		// Maps picker values 0 to 3 onto the four labels in fVaues.
		mfSpinner.setMaxValue(fVaues.length - 1);
		mfSpinner.setMinValue(0);
		mfSpinner.setDisplayedValues(fVaues);
		mfSpinner.setValue(select);
		mfSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Tracks the latest value so the positive button can use it; cancel leaves
				// category unchanged.
				select = mfSpinner.getValue();
			}
		});
		fDialog = new AlertDialog.Builder(AfterSalesActivity.this)
				.setTitle("选择反馈类型").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) 
							{		
								tv_select.setText(fVaues[select]);
								// Maps the picker index to the 1-based category code, e.g. index 3
								// ("其他") gives category 4.
								category = select+1;
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								fDialog.dismiss();
							}
						}).create();
		
	}
	
	/**
	 * 售后申请和退款确认框
	 * @param from 1：售后，2:退款
	 */
	private void initSureDialog(int from) {
		String msg = "";
		if (from==1) {
			msg = "您的售后申请我们已经收到，我们将尽快处理相关问题";
		}else if(from==2){
			msg = "您的退款申请我们已经收到，我们将尽快处理相关问题";
		}
		sureDialog = new AlertDialog.Builder(AfterSalesActivity.this)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{		
								// Closing the confirmation also finishes the activity, so picList
								// is cleared in onDestroy.
								sureDialog.dismiss();
								finish();
							}
						}).create();
	}
}
