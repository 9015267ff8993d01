/*
 * Clips the drawn image to a bubble path that is rebuilt on every draw.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 气泡形状的图片：圆角矩形加一侧的尖角，0为自己发的（尖角在右），1为对方发的（尖角在左）
 */
public class BubbleImageView extends ImageView {
	private static final int CORNER = 12;
	private static final int VERTEX = 10;
	private int mOrientation;
	private final Path mPath = new Path();

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPath.reset();
		// Orientation 1 leaves a VERTEX-wide strip on the left for the tip; any other value leaves
		// it on the right.
		float left = mOrientation == 1 ? VERTEX : 0;
		float right = mOrientation == 1 ? w : w - VERTEX;
		mPath.addRoundRect(new android.graphics.RectF(left, 0, right, h), CORNER, CORNER, Path.Direction.CW);
		float tip = mOrientation == 1 ? 0 : w;
		// The tip runs from the body edge at y 22 out to the view edge at y 27 and back at y 32,
		// in pixels.
		mPath.moveTo(mOrientation == 1 ? left : right, CORNER + VERTEX);
		mPath.lineTo(tip, CORNER + VERTEX * 1.5f);
		mPath.lineTo(mOrientation == 1 ? left : right, CORNER + VERTEX * 2);
		mPath.close();
		// save and restore limit the clip to this one image draw.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
