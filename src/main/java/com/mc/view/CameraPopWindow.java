/*
 * Shows a full-width bottom sheet with camera, picture and cancel options, and passes each tap to
 * one listener that the caller supplies. The constructor inflates the layout and makes this object
 * the click handler for all three text views before it builds the popup. showAsDropDown then
 * displays the sheet, and onClick maps the id of the tapped view to the matching listener method.
 */
package com.mc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mc.xinweibao.R;

public class CameraPopWindow implements PopupWindow.OnDismissListener,
		View.OnClickListener {
	private PopupWindow popupWindow;
	private TextView tv_camera;
	private TextView tv_picture;
	private TextView tv_cancel;
	private Context context;
	private View view;

	public CameraPopWindow(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.pop_camera_layout, null);
		initView(view);

		// Width fills the parent while height wraps the three options, so the sheet is only as
		// tall as its content.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOnDismissListener(this);

	}

	private void initView(View view) {
		tv_camera=(TextView) view.findViewById(R.id.tv_camera);
		tv_picture=(TextView) view.findViewById(R.id.tv_picture);
		tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);

		tv_camera.setOnClickListener(this);
		tv_picture.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

	}

	@Override
	public void onDismiss() {
		popupWindow.dismiss();
	}

	public boolean isShow() {
		return popupWindow.isShowing();
	}

	public void showAsDropDown(View view) {
		// This places the popup at the bottom of the window that holds the given view, not below
		// the view itself. Focus and outside touch are set after the popup is shown, so update()
		// is needed to apply them to the live window.
		popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each branch only notifies the listener and none of them dismisses the popup, so closing
		// after a choice is left to the listener. With no listener set, taps do nothing.
		switch (v.getId()) {
		case R.id.tv_camera:

			if (mOnBtnClickListener != null) {
				mOnBtnClickListener.cameraClick();
			}
			break;
		case R.id.tv_picture:
			if (mOnBtnClickListener != null) {
				mOnBtnClickListener.pictureClick();
			}
			break;

		case R.id.tv_cancel:
			if (mOnBtnClickListener != null) {
				mOnBtnClickListener.cancelClick();
			}
			break;

		default:
			break;

			
		}
	}



	/**
	 * Button点击的监听器
	 */
	public interface OnBtnClickListener {
		public void cancelClick();
		public void pictureClick();
		public void cameraClick();
	}

	private OnBtnClickListener mOnBtnClickListener;
	
	public void setBtnClickListener(OnBtnClickListener listener) {
		mOnBtnClickListener = listener;
	}

}
