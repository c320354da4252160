/*
 * Rebuilds the clip circle on each draw from the current size, so it follows resizes. The
 * background is drawn before onDraw and is not clipped.
 */
package com.mc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is drawn clipped to the largest circle centered in the view (avatars).
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mClipPath.reset();
		// The radius is the smaller half side: a 200x120 view gets its center at (100, 60) and a
		// radius of 60.
		mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restores the canvas so the clip does not apply to later drawing.
		canvas.restoreToCount(save);
	}
}
