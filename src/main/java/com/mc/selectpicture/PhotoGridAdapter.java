/*
 * Binds each cell of an image-picking grid: it shows the file mDirPath + "/" + item, and tapping
 * the image adds or removes that full path in the app-wide MainApp.theApp.mSelectedImage
 * collection, which is capped at maxCount entries. Each call first resets the cell to the
 * placeholder, the unselected icon and no tint, then reapplies the selected icon and dark tint
 * when the path is stored, so a reused cell view never keeps another item's state.
 */
package com.mc.selectpicture;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;

import java.util.List;

public class PhotoGridAdapter extends CommonAdapter<String>
{

	/**
	 * Directory prefix; stored selections are full paths, so equal file names in different
	 * directories count as different selections.
	 */
	private String mDirPath;
	private Context mContext;
	/**
	 * The constructor always overwrites this default.
	 */
	private int maxCount=3;

	public PhotoGridAdapter(Context context, List<String> mDatas,
			int itemLayoutId, String dirPath,int max)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mContext = context;
		maxCount=max; 
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		
		// Clears a tint that a reused view may still carry from an earlier item.
		mImageView.setColorFilter(null);
		//设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{
				
				 
				// 已经选择过该图片
				if (MainApp.theApp.mSelectedImage.contains(mDirPath + "/" + item))
				{
					MainApp.theApp.mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else
				{
					// The size counts every path in the shared collection, including other
					// directories; with maxCount 3 and three stored, a fourth tap only shows the
					// toast and returns before print.
					if( MainApp.theApp.mSelectedImage.size()>=maxCount)
					{
						  Toast.makeText(mContext, "最多可以选择"+maxCount+"张", Toast.LENGTH_SHORT).show(); 
						return;
					}
					
					
					// 未选择该图片
					MainApp.theApp.mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
				print();
			}

		});

		/** 已经被选择过 **/
		if (MainApp.theApp.mSelectedImage.contains(mDirPath + "/" + item))
		{
			// Restores the selected look for a path already stored, matching the add branch of the
			// tap handler.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

	/**
	 * Static, so it logs the whole shared collection no matter which adapter calls it.
	 */
	public static void print(){
		for (String str : MainApp.theApp.mSelectedImage)
		{
			Log.d("devtag", "------选中的图片------->"+str); 
		}
	}
}
