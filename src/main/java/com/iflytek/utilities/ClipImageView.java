/*
 * Cropping surface under a ClipView. The image is scaled once to cover the crop box, then moved by
 * one-finger drags and scaled by pinches, all through one Matrix. clip draws the view into a
 * bitmap and cuts out the box using the same ClipView.frame math as the overlay. The crop
 * therefore matches what is shown when both views have the same size.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、缩放的待裁剪图片；{@link #clip()} 取出 ClipView 裁剪框下的正方形区域
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	/**
	 * Stays false until the first layout with a drawable fits the image; setting a new bitmap
	 * resets it.
	 */
	private boolean fitted;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitted = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!fitted && getDrawable() != null && getWidth() > 0) {
			fitted = true;
			// 图片缩放到刚好盖住裁剪框，居中
			int[] f = ClipView.frame(getWidth(), getHeight());
			int dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight();
			// The larger ratio makes both sides cover the box. A 1000x800 view gives side 640, and
			// a 1280x960 image scales by max(0.5, 0.667) = 0.667 to about 853x640, placed at
			// offset (73, 80).
			float scale = Math.max((float) f[2] / dw, (float) f[2] / dh);
			matrix.setScale(scale, scale);
			matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event, so pinches are recognized alongside drags.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging happens only with one finger outside a pinch. The last point is updated
			// regardless, so the image does not jump when a pinch ends.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Scaling about the fingers' focus point keeps the spot under them in place.
		matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/** 裁剪框下的正方形图像 */
	public Bitmap clip() {
		// At least 1 pixel each way, because createBitmap rejects a zero size.
		int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		Bitmap whole = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		draw(new Canvas(whole));
		int[] f = ClipView.frame(w, h);
		return Bitmap.createBitmap(whole, f[0], f[1], Math.max(f[2], 1), Math.max(f[2], 1));
	}
}
