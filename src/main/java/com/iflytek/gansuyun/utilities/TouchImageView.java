/*
 * Feeds every touch to a scale detector and a gesture detector, which act through zoom or by
 * translating one Matrix. scale tracks the current zoom, kept between 1 and 4.
 */
package com.iflytek.gansuyun.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大的图片；单击交给 OnClickListener
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private float scale = 1f;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap at scale 3 passes 1/3 and returns to 1; at scale 1 it passes 2 and
				// doubles.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					toMatrix();
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	private void toMatrix() {
		// Copies the matrix the current scale type produced before switching to MATRIX, so the
		// first zoom or pan starts from what is on screen instead of jumping.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	private void zoom(float factor, float x, float y) {
		float next = Math.max(1f, Math.min(scale * factor, 4f));
		toMatrix();
		// Scales by the ratio of the new zoom to the old. At 3 with factor 2, the target clamps to
		// 4 and the matrix scales by 4/3 around the focus point.
		matrix.postScale(next / scale, next / scale, x, y);
		scale = next;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always returns true, so the view keeps receiving the rest of each gesture.
		return true;
	}
}
