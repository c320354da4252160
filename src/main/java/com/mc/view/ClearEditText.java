package com.mc.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown only while the field has focus and text.
 * Tapping the icon empties the field. The icon is the XML drawableRight if there is one,
 * otherwise the framework's clear/cancel icon.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable, in the order left, top, right, bottom.
		Drawable clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
			// setCompoundDrawables uses the drawable's bounds, so the fallback needs them.
			// Example: 40px text gives a 56px square icon.
			int size = (int) (getTextSize() * 1.4f);
			clear.setBounds(0, 0, size, size);
		}
		mClearDrawable = clear;
		// An XML drawableRight is hidden here too until the field has focus and text.
		setClearIconVisible(hasFocus() && length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Returns early if the icon is already in the requested state, which avoids a needless
		// relayout.
		if ((drawables[2] != null) == visible) {
			return;
		}
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor sets the text before mClearDrawable exists.
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Same constructor-time guard as in onTextChanged.
		if (mClearDrawable != null) {
			setClearIconVisible(focused && length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The hit area runs from the icon's left edge, including drawablePadding, to the right
			// padding.
			boolean onIcon = x > getWidth() - getTotalPaddingRight()
					&& x < getWidth() - getPaddingRight();
			if (onIcon) {
				// Clearing triggers onTextChanged, which hides the icon. The event still goes to
				// super for focus and cursor handling.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
