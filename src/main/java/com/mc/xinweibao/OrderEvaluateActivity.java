/*
 * Builds an order review screen: one overall and three detailed star ratings, a text box, and up
 * to three photos, which are submitted as a single JSON request. Photos come from the camera or
 * the album. Each is uploaded on its own, and the server's image id and extension are stored in
 * the shared MainApp.theApp.picList. On submit, getUpLoadImgs joins those stored ids into the
 * review payload. Entries whose hasDel flag is false are "add picture" slots. Entries with it set
 * to true hold an uploaded image, and the flag drives both the grid clicks and the slot
 * bookkeeping.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.AddPictureAdapter;
import com.mc.bean.AddPicBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.SubmitEvaluateParams;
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

public class OrderEvaluateActivity extends Activity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener{
	
	private ImageView main_left;
	private TextView main_title;
	private TextView main_right;
	
	private TextView tv_star_count;
	private TextView tv_service;
	private TextView tv_enviroment;
	private TextView tv_teck;
	
	private RatingBar rb_all;
	private RatingBar rb_service;
	private RatingBar rb_enviroment;
	private RatingBar rb_teck;
	
	private MyGridView gv_pic;
	
	private ClearEditText et_content;
	
	private AddPictureAdapter addAdapter;
	private CameraPopWindow popView;
	
	/**
	 * Star bitmaps decoded once in onCreate; the images arrays below pair them into layer sets for
	 * buildRatingBarDrawables.
	 */
	private Bitmap btmDeafult,btm1,btm23,btm45;
	private Bitmap[] images1,images23,images45;
	private Bitmap addBtm,curBtm;
	
	/**
	 * Grid index of the slot the user tapped; camera and album results are written into picList
	 * starting at this index.
	 */
	private int curPosition;
	/**
	 * Sent unchanged as the "type" field of every image upload.
	 */
	private int type = 1405;
	
	/**
	 * The four ratings are the integer part of the latest RatingBar value and stay 0 if a bar is
	 * never touched; they go into the submit payload as they are.
	 */
	private int autoEvaluate;
	private int mannerEvaluate;
	private int techEvaluate;
	private int environmentEvaluate;
	private String content;
	private int orderid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_evaluate_layout);
		// Falls back to 0 when the caller put no "orderid" extra.
		orderid = getIntent().getIntExtra("orderid", 0);
		
		initTopBar();
		initView();
		
		btmDeafult = BitmapFactory.decodeResource(getResources(), R.drawable.icon_eva_default);
		btm1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_eva_1);
		btm23 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_eva_13);
		btm45 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_eva_45);

		// Each array is indexed by layer: the default star for background and secondary progress,
		// and a coloured star for progress.
		images1 = new Bitmap[]{btmDeafult,btmDeafult,btm1};
		images23 = new Bitmap[]{btmDeafult,btmDeafult,btm23};
		images45 = new Bitmap[]{btmDeafult,btmDeafult,btm45};
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// && binds tighter than ||, so an add slot is appended when the list is empty, or when two
		// images are uploaded and the list has fewer than three entries. Example: two uploaded
		// images with size 2 gives one new slot, for a size of 3.
		if ((MainApp.theApp.picList != null && MainApp.theApp.picList.size() == 0) ||
				getShowCount() ==2 && MainApp.theApp.picList.size() < 3) {
			addBtm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_pic);
			AddPicBean ab = new AddPicBean();
			ab.setBtm(addBtm);
			MainApp.theApp.picList.add(ab);
			
		}
		
		
		// Refreshes the grid even when nothing was added, so uploads that finished while paused
		// are shown.
		addAdapter.notifyDataSetChanged();
	}
	
	private void initView() {
		
		rb_all = (RatingBar) findViewById(R.id.rb_all);
		rb_service = (RatingBar) findViewById(R.id.rb_service);
		rb_enviroment = (RatingBar) findViewById(R.id.rb_enviroment);
		rb_teck = (RatingBar) findViewById(R.id.rb_teck);
		
		rb_all.setOnRatingBarChangeListener(this);
		rb_service.setOnRatingBarChangeListener(this);
		rb_enviroment.setOnRatingBarChangeListener(this);
		rb_teck.setOnRatingBarChangeListener(this);
		
		et_content = (ClearEditText) findViewById(R.id.et_content);
		
		tv_star_count = (TextView) findViewById(R.id.tv_star_count);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_enviroment = (TextView) findViewById(R.id.tv_enviroment);
		tv_teck = (TextView) findViewById(R.id.tv_teck);
		
		gv_pic = (MyGridView) findViewById(R.id.gv_pic);
		// The adapter shares the same list instance, so any add or change to picList elsewhere
		// appears after notifyDataSetChanged.
		addAdapter = new AddPictureAdapter(this, MainApp.theApp.picList);
		gv_pic.setAdapter(addAdapter);
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A slot without an uploaded image opens the camera/album popup; a slot with one
				// opens ViewPagerActivity instead.
				if (!MainApp.theApp.picList.get(position).isHasDel()) {
					curPosition = position;
					popView.showAsDropDown(view);
					
				}else{
					Intent intent = new Intent();
					intent.setClass(OrderEvaluateActivity.this, ViewPagerActivity.class);
					startActivity(intent);
				}
			}
		});
		
		popView = new CameraPopWindow(this);
		popView.setBtnClickListener(new CameraPopWindow.OnBtnClickListener() {
			
			public void pictureClick() {
				// 打开文件夹
				Intent intent = new Intent(OrderEvaluateActivity.this, SelectPhotoActivity.class);
				// Caps the album pick at the remaining free slots. Example: tapping index 1 allows
				// 2 more photos, for three in total.
				intent.putExtra("max", 3-curPosition);
				OrderEvaluateActivity.this.startActivityForResult(intent, StaticMember.GET_PIC_FROM_ALBUM);
				popView.dismiss();
			}
			
			public void cancelClick() {
				popView.dismiss();
			}
			
			public void cameraClick() {
				// 相机拍摄
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without an output URI the camera returns its picture as a small Bitmap in the
				// "data" extra, which onActivityResult reads.
				startActivityForResult(intent,StaticMember.GET_PIC_FROM_CAMERA);
				popView.dismiss();
			}
		});
		
		
	}
	
	private void initTopBar() {
		
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		
		main_title.setText("订单评价");
		main_right.setText("提交");
		
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == StaticMember.GET_PIC_FROM_CAMERA) {// 相机拍照
			
			if (resultCode == RESULT_OK) {
				// Without external storage the photo cannot be saved to a local PNG for upload, so
				// the result is dropped.
				if (!FileUtils.hasSDCard()) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				curBtm = (Bitmap) data.getExtras().get("data");
				if (curBtm != null) {
					String realpath = ImageUtils.saveToLocalPNG(curBtm);
					File file = new File(realpath);
					// Passing -1 as the position tells upLoadImg that the preview bitmap is curBtm
					// rather than an album path.
					upLoadImg(file, curPosition,-1);
				}
			}
			
		}else if(requestCode == StaticMember.GET_PIC_FROM_ALBUM && resultCode == RESULT_OK){
			//多张图片
			PhotoGridAdapter.print();
			AddPicBean apb;
			int i=0;
			// The tapped add slot takes the first photo, so only size-1 extra placeholders are
			// appended. Example: 3 photos picked at index 0 adds 2 slots, giving indices 0, 1 and
			// 2.
			for(i=0;i<MainApp.theApp.mSelectedImage.size()-1;i++){
				apb = new AddPicBean();
				apb.setBtm(addBtm);
				MainApp.theApp.picList.add(apb);
			}
			// Each selected image is scaled to the window size, compressed into a timestamped
			// file, and uploaded into slot curPosition+i. i is also passed so the callback can
			// decode the preview again from mSelectedImage.
			for(i=0;i<MainApp.theApp.mSelectedImage.size();i++){
				File file = new File(FileUtils.getImgPath(), System.currentTimeMillis() + "_" + i + ".jpg");
				Bitmap btm = ImageUtils.getimage(MainApp.theApp.mSelectedImage.get(i), AbViewUtil.getWindowWidth(this), AbViewUtil.getWindowHeigh(this));
				ImageUtils.compressBmpToFile(btm, file);
				upLoadImg(file, curPosition+i,i);
			}
			return;
		}
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			// This local hides the content field, so only the text read here is submitted.
			String content = et_content.getText().toString();
			// An empty review text blocks submission; empty ratings and an empty image list are
			// allowed.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(OrderEvaluateActivity.this, "请填写评价内容", Toast.LENGTH_SHORT).show();
				return;
			}
			SubmitEvaluateParams params=new SubmitEvaluateParams();
			params.setAutoEvaluate(autoEvaluate);
			params.setEnvironmentEvaluate(environmentEvaluate);
			params.setEvaluateContent(content);
			params.setImg(getUpLoadImgs());
			params.setMannerEvaluate(mannerEvaluate);
			params.setOrderID(orderid);
			params.setTechEvaluate(techEvaluate);
			params.setUserID(MainApp.userid);
			Gson gson=new Gson();
			// The TypeToken gives Gson the exact declared type to serialise params with.
			Type type = new TypeToken<SubmitEvaluateParams>(){}.getType();  
			String data = gson.toJson(params,type);
			evaluate(data);
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Each bar stores its truncated rating and updates its label text, colour and visibility. For
	 * example 3.5 becomes 3 ("一般"), and 0 hides the label.
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		switch (ratingBar.getId()) {
		case R.id.rb_all:
			
			autoEvaluate = (int)rating;
			
			if ((int)rating == 1) {
				tv_star_count.setText("一星");
				tv_star_count.setTextColor(getResources().getColor(R.color.eva_gray));
				tv_star_count.setVisibility(View.VISIBLE);
			}else if ((int)rating == 2) {
				tv_star_count.setText("二星");
				tv_star_count.setTextColor(getResources().getColor(R.color.eva_gray));
				tv_star_count.setVisibility(View.VISIBLE);
			}else if ((int) rating == 3) {
				tv_star_count.setText("三星");
				tv_star_count.setTextColor(getResources().getColor(R.color.eva_yellow));
				tv_star_count.setVisibility(View.VISIBLE);
			}else if ((int) rating == 4) {
				tv_star_count.setText("四星");
				tv_star_count.setTextColor(getResources().getColor(R.color.eva_red));
				tv_star_count.setVisibility(View.VISIBLE);
			}else if((int) rating == 5){
				tv_star_count.setText("五星");
				tv_star_count.setTextColor(getResources().getColor(R.color.eva_red));
				tv_star_count.setVisibility(View.VISIBLE);
			}else {
				tv_star_count.setVisibility(View.INVISIBLE);
			}
			
			break;
		case R.id.rb_service:
			
			mannerEvaluate = (int)rating; 
			if ((int) rating == 1) {
				tv_service.setText("很不满意");
				tv_service.setVisibility(View.VISIBLE);
				tv_service.setTextColor(getResources().getColor(R.color.eva_gray));
				// The three detailed bars also swap their star drawable by score band: 1–2, 3, and
				// 4–5. rb_all keeps its layout drawable.
				rb_service.setProgressDrawable(buildRatingBarDrawables(images1));
			}else if ((int) rating == 2) {
				tv_service.setText("不满意");
				tv_service.setVisibility(View.VISIBLE);
				tv_service.setTextColor(getResources().getColor(R.color.eva_gray));
				rb_service.setProgressDrawable(buildRatingBarDrawables(images1));
			}else if ((int) rating == 3) {
				tv_service.setText("一般");
				tv_service.setVisibility(View.VISIBLE);
				tv_service.setTextColor(getResources().getColor(R.color.eva_yellow));
				rb_service.setProgressDrawable(buildRatingBarDrawables(images23));
			}else if ((int) rating == 4) {
				tv_service.setText("满意");
				tv_service.setTextColor(getResources().getColor(R.color.eva_red));
				tv_service.setVisibility(View.VISIBLE);
				rb_service.setProgressDrawable(buildRatingBarDrawables(images45));
			}else if ((int) rating == 5) {
				tv_service.setText("非常满意");
				tv_service.setTextColor(getResources().getColor(R.color.eva_red));
				tv_service.setVisibility(View.VISIBLE);
				rb_service.setProgressDrawable(buildRatingBarDrawables(images45));
			}else {
				// A rating of 0 resets the bar to the low-band drawable, so a colour from a higher
				// score does not remain.
				rb_service.setProgressDrawable(buildRatingBarDrawables(images1));
				tv_service.setVisibility(View.INVISIBLE);
			}
			
			
			break;
		case R.id.rb_enviroment:
			
			environmentEvaluate = (int)rating; 
			
			if ((int) rating == 1) {
				tv_enviroment.setText("很不满意");
				tv_enviroment.setTextColor(getResources().getColor(R.color.eva_gray));
				tv_enviroment.setVisibility(View.VISIBLE);
				rb_enviroment.setProgressDrawable(buildRatingBarDrawables(images1));
			}else if ((int) rating == 2) {
				tv_enviroment.setText("不满意");
				tv_enviroment.setTextColor(getResources().getColor(R.color.eva_yellow));
				tv_enviroment.setVisibility(View.VISIBLE);
				rb_enviroment.setProgressDrawable(buildRatingBarDrawables(images1));
			}else if ((int) rating == 3) {
				tv_enviroment.setText("一般");
				tv_enviroment.setTextColor(getResources().getColor(R.color.eva_yellow));
				tv_enviroment.setVisibility(View.VISIBLE);
				rb_enviroment.setProgressDrawable(buildRatingBarDrawables(images23));
			}else if ((int) rating == 4) {
				tv_enviroment.setText("满意");
				tv_enviroment.setTextColor(getResources().getColor(R.color.eva_red));
				tv_enviroment.setVisibility(View.VISIBLE);
				rb_enviroment.setProgressDrawable(buildRatingBarDrawables(images45));
			}else if ((int) rating == 5) {
				tv_enviroment.setText("非常满意");
				tv_enviroment.setTextColor(getResources().getColor(R.color.eva_red));
				tv_enviroment.setVisibility(View.VISIBLE);
				rb_enviroment.setProgressDrawable(buildRatingBarDrawables(images45));
			}else {
				rb_enviroment.setProgressDrawable(buildRatingBarDrawables(images1));
				tv_enviroment.setVisibility(View.INVISIBLE);
			}
				
			
			break;
		case R.id.rb_teck:
			
			techEvaluate = (int)rating;
			if ((int) rating == 1) {
				tv_teck.setText("很不满意");
				tv_teck.setVisibility(View.VISIBLE);
				tv_teck.setTextColor(getResources().getColor(R.color.eva_gray));
				rb_teck.setProgressDrawable(buildRatingBarDrawables(images1));
			}else if ((int) rating == 2) {
				tv_teck.setText("不满意");
				tv_teck.setVisibility(View.VISIBLE);
				tv_teck.setTextColor(getResources().getColor(R.color.eva_gray));
				rb_teck.setProgressDrawable(buildRatingBarDrawables(images1));
			}else if ((int) rating == 3) {
				tv_teck.setText("一般");
				tv_teck.setTextColor(getResources().getColor(R.color.eva_yellow));
				tv_teck.setVisibility(View.VISIBLE);
				rb_teck.setProgressDrawable(buildRatingBarDrawables(images23));
			}else if ((int) rating == 4) {
				tv_teck.setText("满意");
				tv_teck.setTextColor(getResources().getColor(R.color.eva_red));
				tv_teck.setVisibility(View.VISIBLE);
				rb_teck.setProgressDrawable(buildRatingBarDrawables(images45));
			}else if((int) rating == 5){
				tv_teck.setText("非常满意");
				tv_teck.setVisibility(View.VISIBLE);
				tv_teck.setTextColor(getResources().getColor(R.color.eva_red));
				rb_teck.setProgressDrawable(buildRatingBarDrawables(images45));
			}else {
				rb_teck.setProgressDrawable(buildRatingBarDrawables(images1));
				tv_teck.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Returns a LayerDrawable in the layer layout that ProgressBar expects, so RatingBar can find
	 * its background, secondary and progress layers by id. images must hold at least three
	 * bitmaps, read in that order.
	 */
	private Drawable buildRatingBarDrawables(Bitmap[] images){
		final int[] requiredIds = new int[] { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };
		final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		Drawable[] layers = new Drawable[requiredIds.length];
		for (int i = 0, l = layers.length; i < l; i++) {
			final RoundRectShape rr = new RoundRectShape(roundedCorners, null, null);
			
			
			final ShapeDrawable sd = new ShapeDrawable(rr);
			// REPEAT tiles the star bitmap across the bar's width, one star per tile, while CLAMP
			// stretches the edge pixels vertically.
			final android.graphics.BitmapShader bitmapShader = new BitmapShader(images[i],Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			
			sd.getPaint().setShader(bitmapShader);
			// ClipDrawable shows only the left part set by the bar's level, which gives the
			// partial fill. The background layer stays unclipped so all empty stars show.
			final ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			if (i == 0 ){
				layers[i] = sd;
			}else{
				layers[i] = cd;
			}
		}
		final LayerDrawable layerDrawable = new LayerDrawable(layers);
		for (int i = 0, l = layers.length; i < l; i++) {
			// Layer ids must follow the order of requiredIds so each clip layer ends up as the
			// matching progress layer.
			layerDrawable.setId(i, requiredIds[i]);
		}
		return layerDrawable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// picList lives on the application object, so it is cleared here to start the next review
		// screen empty; onResume then adds a fresh add slot.
		MainApp.theApp.picList.clear();
	}
	
	/**
	 * index is the picList slot to fill. position is -1 for a camera photo, or an index into
	 * mSelectedImage for an album photo.
	 */
	private void upLoadImg(File img,final int index,final int position){
		HttpRequest httpRequest = new HttpRequest(this,new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(OrderEvaluateActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				}else {
					// Skips the update when the activity is finishing, since onDestroy clears the
					// list that index points into.
					if (MainApp.theApp.picList != null && !isFinishing()) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// The response's "body" is itself a JSON string, so it is parsed a
							// second time to read imgID, imgUrl and extName.
							JSONObject res = new JSONObject(json.getString("body"));
							MainApp.theApp.picList.get(index).setId(res.getInt("imgID"));
							MainApp.theApp.picList.get(index).setImgpath(res.getString("imgUrl"));
							MainApp.theApp.picList.get(index).setExtName(res.getString("extName"));
							
							if (position == -1) {
								//图片来源拍照
								MainApp.theApp.picList.get(index).setBtm(curBtm);
							}else{
								//图片来源相册
								MainApp.theApp.picList.get(index)
								.setBtm(ImageUtils.getimage(MainApp.theApp.mSelectedImage.get(position), AbViewUtil.getWindowWidth(OrderEvaluateActivity.this), AbViewUtil.getWindowHeigh(OrderEvaluateActivity.this)));
							}
							
							
							
							// Marking the slot uploaded makes it count in getShowCount and
							// getUpLoadImgs, and turns its click into a preview.
							MainApp.theApp.picList.get(index).setHasDel(true);
							// Appends one add slot while the list has at most two entries.
							// Example: the first upload into a one-entry list gives two entries,
							// and the grid offers a second slot.
							if (MainApp.theApp.picList.size() <= 2) {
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
		String[] key = {"userID","type","fileName"};
		String[] value = {MainApp.userid+"",type+"","fileImg"};
		// The same three fields go both into the URL query and into the multipart form, with the
		// file sent under "fileImg".
		String url = AppDefs.getPostURL(AppDefs.UPLOADIMG, URLString.getParams(key, value));
		httpRequest.upLoadFile(url, new String[]{"userID","type","fileName"}, new Object[]{MainApp.userid+"",type+"","fileImg"}, "fileImg", img, true);
		
	}
	
	/**
	 * Counts uploaded images, not grid slots; returns 0 when the list is null.
	 */
	public int getShowCount() {
		int count=0;
		if (MainApp.theApp.picList != null) {
			for(AddPicBean ab : MainApp.theApp.picList){
				if (ab.isHasDel()) {
					count++;
				}
			}
			return count;
		}
		return count;
	}
	
	public String getUpLoadImgs(){
		StringBuilder sb = new StringBuilder();
		if (MainApp.theApp.picList != null) {
			for(AddPicBean ab : MainApp.theApp.picList){
				// Entries are skipped unless they are flagged uploaded and have a positive server
				// id. Each entry appends id+extName and a comma. Example: (12, ".jpg") and (15,
				// ".png") give "12.jpg,15.png" once the trailing comma is removed.
				if(ab.isHasDel() && ab.getId()>0){
					sb.append(ab.getId()).append(ab.getExtName()).append(",");
				}
			}
		}
		
		if(sb.length() > 0){
			return sb.substring(0,sb.length()-1).toString();
		}
		
		return "";
	}
	
	/**
	 * Posts the serialised review as the single "data" parameter. In the reply's nested body, a
	 * State above 0 closes the screen; otherwise the server's ErrMsg is shown.
	 */
	private void evaluate(String data){
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(OrderEvaluateActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				}else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						JSONObject res = new JSONObject(json.getString("body"));
						int state = res.getInt("State");
						if (state > 0) {
							Toast.makeText(OrderEvaluateActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							OrderEvaluateActivity.this.finish();
						}else{
							Toast.makeText(OrderEvaluateActivity.this, res.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						// A response that cannot be parsed is only logged, so the screen stays
						// open with no message to the user.
						e.printStackTrace();
					}
				}
			}
		});
		String[] key = {"data"};
		String[] value = {data};
		String url = AppDefs.getPostURL(AppDefs.SETUSERATTENTION, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
		
	}
}
