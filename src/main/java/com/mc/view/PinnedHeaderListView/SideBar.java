/*
 * Draws the LETTERS entries in equal vertical slots inside the top and bottom padding and maps
 * each touch's Y position to one of those slots. mChoose is the state shared by onTouchEvent and
 * onDraw: the touch handler sets it, and the draw pass colors that slot differently. On
 * ACTION_DOWN the current background is saved and a touched color is put in its place. During the
 * gesture the listener and the overlay are told only when the finger enters a different slot. On
 * up or cancel the saved background comes back and the highlight is cleared.
 */
package com.mc.view.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index A-Z and "#". Touching or sliding over it reports each newly touched
 * letter and shows it in the overlay TextView until the finger is lifted.
 */
public class SideBar extends View {

	/**
	 * The array order is the top-to-bottom slot order, and its length of 27 sets how tall each
	 * slot is.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int TEXT_COLOR = Color.rgb(33, 65, 98);
	private static final int CHOSEN_TEXT_COLOR = Color.parseColor("#3399ff");
	private static final int TOUCHED_BACKGROUND = 0x22000000;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * Index of the highlighted slot; -1 while no touch is in progress, so onDraw paints every
	 * letter in TEXT_COLOR.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Saved at ACTION_DOWN, before the touched color replaces it, and put back on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private Drawable mIdleBackground;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The overlay that shows the touched letter; it is made invisible when the touch ends.
	 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a content height of 540 px gives 540 / 27 = 20 px per slot.
		float singleHeight = height / (float) LETTERS.length;
		float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				getResources().getDisplayMetrics());
		// The text takes 80% of a slot but never exceeds 13sp; with 20 px slots that is 16 px,
		// unless 13sp is smaller on this screen.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, maxTextSize));
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so this shift puts the glyph's vertical middle on the slot's centre
		// line rather than its baseline.
		float baselineShift = (-fm.ascent - fm.descent) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? CHOSEN_TEXT_COLOR : TEXT_COLOR);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2f;
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2f + baselineShift;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: height 540, top padding 0, y 100 gives 100 / 540 * 27 = 5.0, which is "F". A Y
		// below the content gives 27 or more, and the range check below drops it; a zero height
		// gives -1, which never matches a slot.
		int index = height > 0
				? (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length) : -1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(mIdleBackground);
			mChoose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		case MotionEvent.ACTION_DOWN:
			mIdleBackground = getBackground();
			setBackgroundColor(TOUCHED_BACKGROUND);
			// fall through: the touched letter counts at once
		default:
			// Sliding within one slot reports the letter only once. An out-of-range index leaves
			// the last chosen letter in mChoose.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = index;
				invalidate();
			}
			// Returning true for every action keeps this view receiving the rest of the gesture.
			return true;
		}
	}
}
