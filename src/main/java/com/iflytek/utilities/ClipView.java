/*
 * Draws the crop overlay. Once setStart(1) is called, it darkens everything outside a centered
 * square and outlines the square in white. frame supplies the same square to ClipImageView.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 头像裁剪框：在图片上画出半透明遮罩和中间的正方形裁剪框（见 {@link #frame}）
 */
public class ClipView extends View {
	private int start;
	private final Paint paint = new Paint();

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 1：图片已载入，开始绘制裁剪框 */
	public void setStart(int start) {
		this.start = start;
		invalidate();
	}

	/** 裁剪框：居中的正方形，边长为宽高较小者的五分之四；返回 {left, top, side} */
	static int[] frame(int width, int height) {
		int side = Math.min(width, height) * 4 / 5;
		// A 1080x1920 view gives side 864, left 108 and top 528.
		return new int[] { (width - side) / 2, (height - side) / 2, side };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the image is ready.
		if (start != 1) {
			return;
		}
		int w = getWidth(), h = getHeight();
		int[] f = frame(w, h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xaa000000);
		// Four strips: full width above and below the box, then left and right of it between those
		// two.
		canvas.drawRect(0, 0, w, f[1], paint);
		canvas.drawRect(0, f[1] + f[2], w, h, paint);
		canvas.drawRect(0, f[1], f[0], f[1] + f[2], paint);
		canvas.drawRect(f[0] + f[2], f[1], w, f[1] + f[2], paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(f[0], f[1], f[0] + f[2], f[1] + f[2], paint);
	}
}
