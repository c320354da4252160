/*
 * Collects a written note, a recommend or not-recommend choice and up to three pictures for a
 * self-service sign-in, then posts them together as one JSON payload. The pictures live in the
 * app-wide MainApp.theApp.picList, which ViewPagerActivity also reads and edits. Each entry there
 * is either an add-placeholder or, once its upload answers, a picture marked with hasDel. Tapping
 * a placeholder opens a camera or album popup, and each chosen picture is uploaded at once. The
 * server's id, url and extension are then written back into the picture's slot. On submit,
 * getUpLoadImgs joins the uploaded ids into the payload, and a positive State closes the screen.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.AddPictureAdapter;
import com.mc.bean.AddPicBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.SelfServiceSignBean;
import com.mc.selectpicture.PhotoGridAdapter;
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
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesSignActivity extends Activity implements View.OnClickListener{
	private TextView main_title;
	private TextView main_right;
	private ImageView main_left;
	private RadioGroup rg_select;
	private ClearEditText et_content;
	private MyGridView gv_pic;
	private AddPictureAdapter addAdapter;
	/**
	 * Stays false until a radio button is checked, so a sign-in sent without a choice counts as
	 * not recommended.
	 */
	private boolean IsRecommend;
	private CameraPopWindow popView;
	/**
	 * addBtm is decoded in onResume and reused as the bitmap of every placeholder; curBtm holds
	 * the last camera thumbnail and is read again when that upload answers.
	 */
	private Bitmap addBtm,curBtm;
	/**
	 * Sent unchanged as the "type" parameter of every picture upload.
	 */
	private int type = 1408;
	/**
	 * Index of the placeholder last tapped: a camera result fills this slot, and album results
	 * fill consecutive slots starting here.
	 */
	private int curPosition;
	private String selfServiceID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_services_sign_layout);
		selfServiceID = getIntent().getStringExtra("serviceid");		
		// Empties the shared list so pictures from an earlier sign-in do not carry over; onResume
		// then adds the first placeholder.
		MainApp.theApp.picList.clear();
		initTopbar();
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
		// Adds a placeholder when the list is empty, or when two pictures are uploaded and the
		// list holds fewer than three entries. For example, [uploaded, uploaded] after a delete in
		// the viewer gets a placeholder appended, while [uploaded, uploaded, placeholder] is left
		// as is.
		if((getShowCount()==2&&MainApp.theApp.picList.size() < 3)||MainApp.theApp.picList.size()==0)
		{
			addBtm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_pic);
			AddPicBean ab = new AddPicBean();
			ab.setBtm(addBtm);
			MainApp.theApp.picList.add(ab);
		}
		addAdapter.notifyDataSetChanged();
	}
	
	private void initTopbar() {
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		main_left = (ImageView) findViewById(R.id.main_left);
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
		main_title.setText("服务签到");
	}

	private void initView() {
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
				case R.id.rb_tuijian:
					IsRecommend = true;
					break;
				case R.id.rb_butuijian:
					IsRecommend = false;
					break;
				}
				
			}
		});
		et_content = (ClearEditText) findViewById(R.id.et_content);
		gv_pic = (MyGridView) findViewById(R.id.gv_pic);
		addAdapter = new AddPictureAdapter(ServicesSignActivity.this,MainApp.theApp.picList);
		gv_pic.setAdapter(addAdapter);
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A placeholder opens the picture source popup below the tapped cell; an uploaded
				// picture opens the full-screen viewer, where it can be deleted.
				if(!MainApp.theApp.picList.get(position).isHasDel())
				{
					curPosition = position;
					popView.showAsDropDown(view);
				}else
				{
					Intent intent = new Intent();
					intent.setClass(ServicesSignActivity.this, ViewPagerActivity.class);
					startActivity(intent);
				}
			}
		});
		popView = new CameraPopWindow(ServicesSignActivity.this);
		popView.setBtnClickListener(new CameraPopWindow.OnBtnClickListener() {
			
			@Override
			public void pictureClick() {
				Intent intent = new Intent(ServicesSignActivity.this,SelectPhotoActivity.class);
				// Limits the album pick to the slots left, e.g. tapping the placeholder in slot 1
				// allows two more pictures.
				intent.putExtra("max", 3-curPosition);
				startActivityForResult(intent, StaticMember.GET_PIC_FROM_ALBUM);
				popView.dismiss();
			}
			
			@Override
			public void cancelClick() {
				popView.dismiss();
			}
			
			@Override
			public void cameraClick() {
				Intent intent=new Intent();
				// No output file is given, so the camera returns only a small bitmap under the
				// "data" extra, which onActivityResult reads.
				intent=new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, StaticMember.GET_PIC_FROM_CAMERA);
				popView.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == StaticMember.GET_PIC_FROM_CAMERA)
		{
			if(resultCode == RESULT_OK)
			{
				if (!FileUtils.hasSDCard()) {
					Toast.makeText(ServicesSignActivity.this, "SD不可用", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The thumbnail is saved as a PNG and uploaded into curPosition; position -1
					// tells the upload callback it came from the camera.
					curBtm = (Bitmap) data.getExtras().get("data");
					if(curBtm!=null)
					{
						String realpath = ImageUtils.saveToLocalPNG(curBtm);						
						Log.e("haijiang", "------相机 realpath----->"+realpath);
						upLoadImg(new File(realpath), curPosition,-1);
					}
				}
			}
		}
		else if(requestCode == StaticMember.GET_PIC_FROM_ALBUM)
		{
			if(resultCode == RESULT_OK)
			{
				PhotoGridAdapter.print();
				// Adds one placeholder fewer than the number picked, because the tapped
				// placeholder takes the first picture. For example, curPosition 1 with two
				// pictures picked adds one entry, so slots 1 and 2 exist before the uploads start.
				for(int i=0;i<MainApp.theApp.mSelectedImage.size()-1;i++)
				{
					AddPicBean apb = new AddPicBean();
					apb.setBtm(addBtm);
					MainApp.theApp.picList.add(apb);
				}
				for(int i=0;i<MainApp.theApp.mSelectedImage.size();i++)
				{
					File file = new File(FileUtils.getImgPath(), System.currentTimeMillis() + "_" + i + ".jpg");
					Bitmap btm = ImageUtils.getimage(MainApp.theApp.mSelectedImage.get(i), AbViewUtil.getWindowWidth(ServicesSignActivity.this), AbViewUtil.getWindowHeigh(ServicesSignActivity.this));
					// Each picture is scaled to the window size and written to a copy in the app's
					// picture folder, which is uploaded; the picked file stays as it was.
					ImageUtils.compressBmpToFile(btm, file);
				
					// Slot curPosition+i receives picture i, and passing i lets the callback
					// decode the same album image again for display.
					upLoadImg(file,curPosition+i,i);
					Log.e("haijiang", "------相册----->"+(curPosition+i)+"---->"+MainApp.theApp.mSelectedImage.size());
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			String content = et_content.getText().toString();
			// Only the text is required; pictures and the recommend choice are optional.
			if(TextUtils.isEmpty(content)){
				Toast.makeText(ServicesSignActivity.this, "请填写签到内容！", Toast.LENGTH_SHORT).show();
				return;
			}
			SelfServiceSignBean bean = new SelfServiceSignBean();
			bean.setDescription(content);
			bean.setImgs(getUpLoadImgs());
			bean.setIsRecommend(IsRecommend);
			// A missing or non-numeric service id leaves the id unset and the submission still
			// goes ahead.
			try{
			bean.setSelfServiceID(Integer.parseInt(selfServiceID));
			}catch(Exception e){
				
			}
			bean.setUserID(MainApp.userid);
			// The bean is serialized with Gson and sent as the single "data" parameter by submit.
			Gson gson = new Gson();
			Type type = new TypeToken<SelfServiceSignBean>() {
            }.getType();
            String params = gson.toJson(bean, type);
            submit(params);
			break;
		}
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared list on leaving, so the viewer and the next sign-in start with no
		// pictures.
		MainApp.theApp.picList.clear();
	}

	/**
	 * 上传图片
	 */
	private void upLoadImg(File img,final int index,final int position) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// On a null result the slot stays a placeholder and nothing is recorded
						// for it.
						if (result == null)
							Toast.makeText(ServicesSignActivity.this, "上传失败！",
									Toast.LENGTH_SHORT).show();
						else {
							// Skips the update once the screen is finishing, since onDestroy
							// clears the shared list and get(index) would have no slot to fill.
							if(MainApp.theApp.picList!=null&&!isFinishing())
							{
								try {
									JSONObject json = new JSONObject(result);
									// The response carries its payload as a JSON string in "body",
									// which is parsed a second time.
									JSONObject res = new JSONObject(json
											.getString("body"));
									MainApp.theApp.picList.get(index).setId(res.getInt("imgID"));
									MainApp.theApp.picList.get(index).setImgpath(res.getString("imgUrl"));
									MainApp.theApp.picList.get(index).setExtName(res.getString("extName"));
									if(position == -1)
									{
										// The camera path fills the slot the upload was started for.
										MainApp.theApp.picList.get(index).setBtm(curBtm);
									}else{
										MainApp.theApp.picList.get(index).setBtm((ImageUtils.getimage(MainApp.theApp.mSelectedImage.get(position), AbViewUtil.getWindowWidth(ServicesSignActivity.this), AbViewUtil.getWindowHeigh(ServicesSignActivity.this))));
									}
									
									MainApp.theApp.picList.get(index).setHasDel(true);
									// Appends a new placeholder while the list holds at most two
									// entries. For example, the first camera upload turns [slot0]
									// into [uploaded, placeholder], while a third filled slot in a
									// list of three adds none, so the grid stops at three.
									if(MainApp.theApp.picList.size() <= 2)
									{
										AddPicBean apb = new AddPicBean();
										apb.setBtm(addBtm);
										MainApp.theApp.picList.add(apb);
									}
									addAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		// The same three fields go both into the query string and into the multipart form, with
		// the file part named "fileImg".
		String[] key = { "userID", "type", "fileName" };
		String[] value = { MainApp.userid+"", type+"", "fileImg" };
		String url = AppDefs.getPostURL(AppDefs.UPLOADIMG, URLString.getParams(key, value));

		String[] paraNames = { "userID", "type", "fileName" };
		Object[] paraValues = { MainApp.userid+"", type+"", "fileImg"};
		httpRequest.upLoadFile(url, paraNames, paraValues, "fileImg", img, true);
	}
	
	/**
	 * Counts uploaded entries only; placeholders are not counted.
	 */
	public int getShowCount()
	{
		int count = 0;
		for(AddPicBean ab:MainApp.theApp.picList){
			if(ab.isHasDel())
				count ++;
		}
		return count;
	}
	
	private void submit(String data){
		HttpRequest httpRequest = new HttpRequest(this,new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				if (result == null)
					Toast.makeText(ServicesSignActivity.this, "上传失败！",
							Toast.LENGTH_SHORT).show();
				else {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject res = new JSONObject(json
								.getString("body"));
						// Any State above zero counts as success and closes the screen; zero or
						// below keeps it open for another try.
						int state = res.getInt("State");
						if(state> 0)
						{
							Toast.makeText(ServicesSignActivity.this, "签到成功！",
									Toast.LENGTH_SHORT).show();
							finish();
						}else
						{
							Toast.makeText(ServicesSignActivity.this, "签到失败！",
									Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		String[] key = { "data" };
		String[] value = { data };
		String postUrl = AppDefs.getPostURL(AppDefs.SELFSERVICESIGNIN, URLString.getParams(key, value));
		httpRequest.postForString(postUrl, key, value, true);
		
	}
	
	/**
	 * Joins id and extName of each uploaded entry with a positive id, comma separated. For
	 * example, ids 12 and 15 with extNames e1 and e2 give "12e1,15e2". No such entries give an
	 * empty string.
	 */
	public String getUpLoadImgs(){
		StringBuilder sb = new StringBuilder();
		if(MainApp.theApp.picList!=null){
			for(AddPicBean ab:MainApp.theApp.picList){
				if(ab.isHasDel()&&ab.getId()>0){
					sb.append(ab.getId()).append(ab.getExtName()).append(",");
				}
			}
		}
		return sb.length()>0?sb.substring(0, sb.length()-1).toString():"";
	}
}
