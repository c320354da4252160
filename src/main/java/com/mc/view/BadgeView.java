package com.mc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small round count badge ("3", "99+") placed in a layout; the caller sets the text and the
 * visibility. Without a background in the XML it gets a red rounded one, and white text unless
 * the XML gives a text color.
 */
public class BadgeView extends TextView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/**
	 * ARGB: red with alpha 0xCC.
	 */
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only the tag's own android:textColor attribute is checked. A color that comes only from
		// a style is replaced with white.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
			setTextColor(Color.WHITE);
		}
		// Null means neither the XML nor the style set a background.
		if (getBackground() == null) {
			setBadgeBackgroundColor(DEFAULT_BADGE_COLOR);
		}
		// Horizontal padding is added only when both sides are zero, so any padding from the XML
		// is kept.
		if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
			int pad = dip(5);
			setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
		}
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Replaces the badge background with a rounded shape of this color.
	 */
	public void setBadgeBackgroundColor(int badgeColor) {
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		// A radius this large turns the short sides into half circles at any badge height.
		bg.setCornerRadius(dip(100));
		bg.setColor(badgeColor);
		setBackgroundDrawable(bg);
	}

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
