/*
 * Builds its whole view tree in the constructor, so setMessage works at any time after
 * construction. The message line stays hidden until it gets text.
 */
package com.mc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinning progress bar above a message on a dark rounded panel. Its content is
 * built in code, so it needs no layout resource.
 */
public class CustomProgressDialog extends Dialog {

	private TextView mMessageView;

	public CustomProgressDialog(Context context) {
		// Theme 0 lets Dialog use the context's default dialog theme.
		this(context, 0);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		int pad = dip(20);
		content.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// A mostly opaque black panel with 8dp corners sits behind the spinner and the text.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(dip(8));
		content.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		content.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mMessageView.setGravity(Gravity.CENTER);
		// Hidden until setMessage gives non-empty text, so the panel holds only the spinner until
		// then.
		mMessageView.setVisibility(View.GONE);
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		msgParams.topMargin = dip(10);
		content.addView(mMessageView, msgParams);

		setContentView(content);
		// A transparent window background leaves only the rounded panel visible, instead of the
		// theme's dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * Sets the text under the spinner; an empty message hides the text line.
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		mMessageView.setText(strMessage);
		// TextUtils.isEmpty is true for null as well as "", so both hide the line.
		mMessageView.setVisibility(TextUtils.isEmpty(strMessage) ? View.GONE
				: View.VISIBLE);
		// Returns this so calls can be chained onto createDialog.
		return this;
	}

	private int dip(float dp) {
		// Converts dp to pixels through the dialog context's metrics, truncated.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}
}
