/*
 * Draws a full ring as a track, then an arc over it whose sweep follows the stored percent.
 * setMainProgress clamps the value and requests a redraw.
 */
package com.iflytek.gansuyun.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress of a transfer (0-100).
 */
public class CircleProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMainProgress;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setMainProgress(int percent) {
		// Clamped to 0..100, so 150 shows a full ring and -5 an empty one.
		mMainProgress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, but at least 2 px; a 100 by 60 view gets 6
		// px. The oval is inset by that width so the ring stays inside the view.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFF2F8FE0);
		// The arc starts at -90 degrees, which is the top, and 45 percent sweeps 162 degrees
		// clockwise.
		canvas.drawArc(mOval, -90, 360 * mMainProgress / 100f, false, mPaint);
	}
}
