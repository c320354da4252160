/*
 * Shows a full-screen editor that is filled in with a current name and titled by type as a
 * nickname or name change, and passes a non-empty edited value back through a listener. The
 * constructor stores type and name before initView runs, because initView needs both to fill the
 * field and pick the title. The left header icon closes the window. The right header text checks
 * the input and calls onSure with the original type and the new text.
 */
package com.mc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.xinweibao.R;

public class ChangInfoPopWindow implements PopupWindow.OnDismissListener,
		View.OnClickListener {
	private PopupWindow popupWindow;
	private Context context;
	private View view;
	private ImageView main_left;
	private TextView main_title;
	private TextView main_right;
	private ClearEditText et_info;
	/**
	 * A value of 1 titles the editor as a nickname change and 2 as a name change. Any other value
	 * keeps the title from the layout, but it is still passed back unchanged in onSure.
	 */
	private int type;
	private String name;

	public ChangInfoPopWindow(Context context, int type, String name) {
		this.context = context;
		this.type = type;
		this.name = name;
		view = LayoutInflater.from(context).inflate(
				R.layout.pop_change_info_layout, null);
		initView(view);

		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOnDismissListener(this);

	}

	private void initView(View view) {
		main_left = (ImageView) view.findViewById(R.id.main_left);
		main_title = (TextView) view.findViewById(R.id.main_title);
		main_right = (TextView) view.findViewById(R.id.main_right);
		et_info = (ClearEditText) view.findViewById(R.id.et_info);

		// Because the field starts filled in, confirming without edits sends the original name
		// back unchanged.
		et_info.setText(name);

		if (type == 1) {
			main_title.setText("更改昵称");
		} else if (type == 2) {
			main_title.setText("更改姓名");
		}

		main_right.setOnClickListener(this);
		main_left.setOnClickListener(this);

	}

	@Override
	public void onDismiss() {
		popupWindow.dismiss();
	}

	public boolean isShow() {
		return popupWindow.isShowing();
	}

	public void showAsDropDown(View view) {
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			onDismiss();
			break;
		case R.id.main_right:

			String info = et_info.getText().toString();
			// Empty text only shows a toast asking for the new name and returns early, so the
			// window stays open. Text made only of spaces passes this check.
			if (TextUtils.isEmpty(info)) {
				Toast.makeText(context, "请输入更改的名字", Toast.LENGTH_SHORT).show();
				return;
			}

			if (mOnBtnClickListener != null) {
				// The popup is not dismissed after this call, so closing it after a confirmed edit
				// is left to the listener.
				mOnBtnClickListener.onSure(type, info);
				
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
		public void onSure(int type, String info);
	}

	private OnBtnClickListener mOnBtnClickListener;

	public void setBtnClickListener(OnBtnClickListener listener) {
		mOnBtnClickListener = listener;
	}

}
