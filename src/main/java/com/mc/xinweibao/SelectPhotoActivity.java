/*
 * Queries MediaStore for every image path, newest modification first, and groups the file names by
 * parent directory in dirMap. It then gives the directory holding the most images, along with max,
 * to PhotoGridAdapter. Selected paths are collected in MainApp.theApp.mSelectedImage, which
 * onCreate clears. The caller reads that field after this screen returns RESULT_OK.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.selectpicture.PhotoGridAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图：按文件夹归类手机里的图片，显示图片最多的文件夹，选中的图片路径放在
 * MainApp.theApp.mSelectedImage 里，确定后 RESULT_OK 返回
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {
	private ImageView main_left;
	private TextView main_title;
	private GridView gv_photo;
	private TextView tv_dir;
	private Button bt_sure;
	private PhotoGridAdapter adapter;
	/** 最多可选张数 */
	private int max;
	/** 文件夹路径 -> 该文件夹里的图片文件名 */
	private Map<String, List<String>> dirMap = new LinkedHashMap<String, List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_photo_layout);
		// Without a "max" extra from the caller, the limit is 3.
		max = getIntent().getIntExtra("max", 3);
		// 每次进入重新选择，PhotoGridAdapter 往这里添加选中的图片
		MainApp.theApp.mSelectedImage.clear();
		initTopBar();
		initView();
		getImages();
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

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("选择图片");
		main_left.setOnClickListener(this);
	}

	private void initView() {
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		tv_dir = (TextView) findViewById(R.id.tv_dir);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
	}

	/**
	 * 扫描手机图片并按文件夹归类，显示图片最多的文件夹
	 */
	private void getImages() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			// Rows arrive newest first, so each directory's name list is also in newest-first
			// order.
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with no path or no parent directory are skipped, not counted.
				if (path == null) {
					continue;
				}
				File file = new File(path);
				File parent = file.getParentFile();
				if (parent == null) {
					continue;
				}
				String dirPath = parent.getAbsolutePath();
				List<String> names = dirMap.get(dirPath);
				if (names == null) {
					names = new ArrayList<String>();
					// Because dirMap is a LinkedHashMap, directories keep the order in which they
					// were first seen, so the directory of the newest image comes first.
					dirMap.put(dirPath, names);
				}
				names.add(file.getName());
			}
			cursor.close();
		}

		String dirPath = null;
		List<String> fileNames = new ArrayList<String>();
		for (Map.Entry<String, List<String>> entry : dirMap.entrySet()) {
			// The strict comparison keeps the earlier directory on a tie; for example, A with 5
			// images and B with 5 images picks A.
			if (entry.getValue().size() > fileNames.size()) {
				dirPath = entry.getKey();
				fileNames = entry.getValue();
			}
		}
		// dirPath stays null only when no usable image row was found, and in that case the grid
		// gets no adapter.
		if (dirPath == null) {
			tv_dir.setText("");
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			return;
		}
		adapter = new PhotoGridAdapter(this, fileNames, R.layout.grid_item_select_photo, dirPath, max);
		gv_photo.setAdapter(adapter);
		// Shows the directory's last path part and its count, for example "Camera（12张）".
		tv_dir.setText(new File(dirPath).getName() + "（" + fileNames.size() + "张）");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
			finish();
			break;
		case R.id.bt_sure:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
