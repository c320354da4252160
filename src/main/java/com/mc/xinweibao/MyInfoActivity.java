/*
 * Shows and edits the signed-in user's profile. onCreate builds the views and dialogs, then
 * getMyInfo loads the profile into both the text views and the fields portrait, nickName,
 * realName, gender, phone and birthday. Each edit (nickname or real-name popup, sex picker,
 * birthday dialog) changes one field and calls saveMyInfo, which posts all of these fields
 * together, so every save sends the values last loaded or edited. A new avatar comes from the
 * camera or album through onActivityResult; upLoadImg sends the file, shows the returned URL, and
 * then calls saveMyInfo with the returned image id.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.selectpicture.PhotoGridAdapter;
import com.mc.util.AbViewUtil;
import com.mc.util.AppDefs;
import com.mc.util.DateUtil;
import com.mc.util.FileUtils;
import com.mc.util.ImageUtils;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.CameraPopWindow;
import com.mc.view.ChangInfoPopWindow;
import com.mc.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements View.OnClickListener {
	/** 顶部相关变量 **/
	private ImageView main_left;
	private TextView main_title;

	/** 个人信息相关变量 **/
	private RelativeLayout rl_photo;
	private RelativeLayout rl_name;
	private RelativeLayout rl_nickname;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_phone;

	private TextView tv_name;
	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_birthday;
	private TextView tv_phone;
	private CircleImageView iv_photo;

	/** 选择图片相关 **/
	private CameraPopWindow popPicView; // 拍照或上传

	/**
	 * Holds the bitmap from the camera result's "data" extra; it is saved to a PNG before being
	 * uploaded.
	 */
	private Bitmap curBtm;
	/**
	 * Sent unchanged as the "type" parameter of every avatar upload.
	 */
	private int type = 1404; // 上传图片类型

	/** 生日相关 **/
	private DatePickerDialog dateDialog;

	/** 性别相关 **/
	private ChangInfoPopWindow popView;
	private AlertDialog sexDialog;
	private String[] sexVaues;
	private NumberPicker msexSpinner;
	/**
	 * Index into sexVaues that is shared by the picker listener and the confirm button. It starts
	 * at 0 and is not set from the loaded gender, so the picker opens on the first entry until the
	 * user scrolls it.
	 */
	private int select = 0;

	// 个人信息
	private String portrait; // 头像
	private String nickName; // 昵称
	private String realName; // 姓名
	private int gender; // 性别(0:男生,1:女生)
	private String phone; // 手机
	private String birthday; // 生日

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_info_layout);
		initTopBar();
		initView();

		// Called after initView because its callback writes into the text views and iv_photo that
		// initView looks up.
		getMyInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	private void initView() {
		
		// The dialogs are built before the rows get click listeners, since onClick shows
		// dateDialog and sexDialog directly.
		initDateDialog();
		initSexDialog();

		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_birthday.setOnClickListener(this);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);

		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_sex.setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);

		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_nickname.setOnClickListener(this);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);

		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_name.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);

		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_phone.setOnClickListener(this);

		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		rl_photo.setOnClickListener(this);
		iv_photo = (CircleImageView) findViewById(R.id.iv_photo);

		tv_phone = (TextView) findViewById(R.id.tv_phone);

		// 初始化拍照选择弹出窗
		popPicView = new CameraPopWindow(this);
		// Album picks go through SelectPhotoActivity, and onActivityResult reads the chosen paths
		// from MainApp.theApp.mSelectedImage rather than from the result intent.
		popPicView.setBtnClickListener(new CameraPopWindow.OnBtnClickListener() {

			@Override
			public void pictureClick() {
				Intent intent = new Intent(MyInfoActivity.this,
						SelectPhotoActivity.class);
				intent.putExtra("max", 1);
				startActivityForResult(intent, StaticMember.GET_PIC_FROM_ALBUM);
				popPicView.dismiss();
			}

			@Override
			public void cancelClick() {
				popPicView.dismiss();
			}

			@Override
			public void cameraClick() {
				Intent intent = new Intent();
				// An IMAGE_CAPTURE intent without an output extra returns only a small bitmap in
				// the "data" extra, which is what the camera branch of onActivityResult reads.
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, StaticMember.GET_PIC_FROM_CAMERA);
				popPicView.dismiss();
			}
		});
		
	}

	/**
	 * 初始化顶部按钮
	 */
	private void initTopBar() {
		main_left = (ImageView) this.findViewById(R.id.main_left);
		main_title = (TextView) this.findViewById(R.id.main_title);
		main_title.setText("我的资料");
		main_left.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == StaticMember.GET_PIC_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Without an SD card, the shot is dropped with a toast and nothing is uploaded.
				if (!FileUtils.hasSDCard()) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				} else {
					Bundle extras = data.getExtras();
					curBtm = (Bitmap) extras.get("data");
					if (curBtm != null) {
						String realpath = ImageUtils.saveToLocalPNG(curBtm);
						Log.e("devtag", "------相机 realpath----->" + realpath);
						File file = new File(realpath);
						upLoadImg(file);
					}
				}
			}
		} else if (requestCode == StaticMember.GET_PIC_FROM_ALBUM) {
			if (resultCode == RESULT_OK) {
				PhotoGridAdapter.print();
				// Each selected image is scaled to the window size, compressed into a new JPEG
				// named "<millis>_<index>.jpg", and uploaded separately. The index keeps names
				// distinct when several files are written in the same millisecond, and each
				// successful upload triggers its own saveMyInfo.
				for (int i = 0; i < MainApp.theApp.mSelectedImage.size(); i++) {
					File file = new File(FileUtils.getImgPath(), System.currentTimeMillis() + "_" + i + ".jpg");
					Bitmap btm = ImageUtils.getimage(
							MainApp.theApp.mSelectedImage.get(i),
							AbViewUtil.getWindowWidth(this),
							AbViewUtil.getWindowHeigh(this));
					ImageUtils.compressBmpToFile(btm, file);
					upLoadImg(file);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_photo: // 选择头像
			popPicView.showAsDropDown(v);
			break;

		case R.id.rl_nickname: // 更改昵称
			// popView is recreated on every click; type 1 marks a nickname edit and is seeded with
			// the current text.
			initChangePop(1, tv_nickname.getText().toString());
			popView.showAsDropDown(v);
			break;

		case R.id.rl_phone: // 更改手机号
			// The phone number is changed in BindingOneActivity. tv_phone is not refreshed on
			// return, because getMyInfo runs only in onCreate.
			Intent intent = new Intent(MyInfoActivity.this,
					BindingOneActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_name: // 更改姓名
			initChangePop(2, tv_name.getText().toString());
			popView.showAsDropDown(v);
			break;

		case R.id.rl_sex: // 更改性别
			sexDialog.show();
			break;

		case R.id.rl_birthday: // 更改生日
			dateDialog.show();
			break;

		case R.id.main_left: // 返回
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示修改昵称，真实姓名的pop窗
	 */
	private void initChangePop(int type, String name) {
		// In onSure, type 1 writes the nickname and type 2 the real name, both into the view and
		// the field, and then saves all fields with an empty portrait value.
		popView = new ChangInfoPopWindow(this, type, name);
		popView.setBtnClickListener(new ChangInfoPopWindow.OnBtnClickListener() {

					@Override
					public void onSure(int type, String name) {
						if (1 == type) {
							tv_nickname.setText(name);
							nickName = name;
						} else if (2 == type) {
							tv_name.setText(name);
							realName = name;
						}
						saveMyInfo("");
						popView.dismiss();
					}
				});
	}
	
	/**
	 * 生日对话框
	 */
	private void initDateDialog() {
		// The dialog opens on today's date, not on the stored birthday.
		Calendar cal = Calendar.getInstance();
		dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// monthOfYear is zero-based, hence the +1. For example, 1990, month index
						// 2, day 5 builds "1990-3-5", which is then reformatted from "yyyy-M-d" to
						// "1990-03-05".
						String selDate = new StringBuilder().append(year)
								.append("-").append(monthOfYear + 1)
								.append("-").append(dayOfMonth).toString();
						
						// 时间格式转换
						birthday = DateUtil.getDateToString(selDate,
								"yyyy-M-d", "yyyy-MM-dd");
						tv_birthday.setText(birthday);
						saveMyInfo("");
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * 性别选择
	 */
	private void initSexDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_select, null);

		// The array order makes index 0 "男" and index 1 "女", matching gender codes 0 and 1, so
		// select can be stored directly as gender.
		sexVaues = new String[] { "男", "女" };
		msexSpinner = (NumberPicker) view.findViewById(R.id.np_select);
		msexSpinner.setMaxValue(sexVaues.length - 1);
		msexSpinner.setMinValue(0);
		msexSpinner.setDisplayedValues(sexVaues);
		msexSpinner.setValue(select);
		msexSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				select = msexSpinner.getValue();
			}

		});

		sexDialog = new AlertDialog.Builder(this)
				.setTitle("选择反馈类型")
				.setView(view)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button copies select into gender and saves. Cancel
						// merely dismisses, so gender is unchanged while select keeps the last
						// scrolled value.
						tv_sex.setText(sexVaues[select]);
						gender = select;
						saveMyInfo("");
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sexDialog.dismiss();
							}
						}).create();

	}

	/**
	 * 获取个人信息
	 */
	private void getMyInfo() {
		// The response's "body" is itself a JSON string and is parsed a second time. getString and
		// getInt throw if any of the six keys is missing; because every view is filled only after
		// all keys are read, a missing key leaves the views unchanged.
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyInfoActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								portrait = res.getString("portrait");
								nickName = res.getString("nickName");
								phone = res.getString("phone");
								realName = res.getString("realName");
								gender = res.getInt("gender");
								birthday = res.getString("birthday");

								ImageLoader.getInstance().displayImage(
										portrait, iv_photo,
										MainApp.theApp.options);
								tv_nickname.setText(nickName);
								tv_name.setText(realName);
								// Gender codes other than 0 and 1 leave tv_sex as it was.
								if (gender == 1) {
									tv_sex.setText("女");
								} else if (gender == 0) {
									tv_sex.setText("男");
								}

								// Only the displayed text is reformatted. The birthday field keeps
								// the server's value, which saveMyInfo sends back until the user
								// picks a new date.
								tv_birthday.setText(DateUtil.getStringDate(
										birthday, "yyyy-MM-dd"));
								tv_phone.setText(phone);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		String[] key = { "userID" };
		String[] value = { MainApp.userid + "" };
		String url = AppDefs.getPostURL(AppDefs.GETMYINFO,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
	
	/**
	 * 保存个人信息
	 * @param img 头像图片
	 */
	private void saveMyInfo(String img) {
		// A State of 1 shows a success toast; any other State shows the server's ErrMsg. A
		// JSONException is only printed.
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyInfoActivity.this, "网络不稳定！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								int State = res.getInt("State");
								if (State == 1) {
									Toast.makeText(MyInfoActivity.this, "保存成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									String ErrMsg = res.getString("ErrMsg");
									Toast.makeText(MyInfoActivity.this, ErrMsg,
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		// The keys and values are parallel arrays, so their order must stay aligned; gender and
		// userID are sent as decimal strings.
		String[] key = { "portrait", "userID", "nickName", "phone", "realName",
				"gender", "birthday" };
		String[] value = { img, MainApp.userid + "", nickName, phone,
				realName, gender + "", birthday };
		String url = AppDefs.getPostURL(AppDefs.SETMYINFO,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 上传图片
	 * @param img 要上传的图片
	 */
	private void upLoadImg(File img) {
		// Posts the file under form field "fileImg" together with userID, type and fileName. The
		// response's imgUrl is shown at once in iv_photo, while imgID and extName are concatenated
		// as they stand and passed to saveMyInfo; for example, imgID 42 and extName ".jpg" give
		// "42.jpg".
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyInfoActivity.this, "上传失败！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								// portrait now holds the image URL, but the save that follows
								// sends the id-based name, not this URL.
								portrait = res.getString("imgUrl");
								String img = res.getInt("imgID") + ""
										+ res.getString("extName");
								ImageLoader.getInstance().displayImage(
										portrait, iv_photo,
										MainApp.theApp.options);
								saveMyInfo(img);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});

		String[] key = { "userID", "type", "fileName" };
		String[] value = { MainApp.userid + "", type + "", "fileImg" };
		String url = AppDefs.getPostURL(AppDefs.UPLOADIMG,
				URLString.getParams(key, value));
		httpRequest.upLoadFile(url, new String[] { "userID", "type", "fileName" },
				new Object[] { MainApp.userid + "", type + "", "fileImg" },
				"fileImg", img, true);
	}
}
