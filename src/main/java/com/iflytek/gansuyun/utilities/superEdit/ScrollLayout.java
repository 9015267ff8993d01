/*
 * Lays the children side by side, one width apart, and scrolls between them. A drag moves the
 * content directly; on release, snapToScreen picks a page and the Scroller animates there through
 * computeScroll.
 */
package com.iflytek.gansuyun.utilities.superEdit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * 横向分页的容器（表情面板）：每个子View占一页，左右滑动翻页；页码由 setTagImage 给出的指示图的 level 表示
 */
public class ScrollLayout extends ViewGroup {
	private final Scroller scroller;
	private int curScreen;
	private float lastX, downX;
	private ImageView tagImage;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setTagImage(ImageView tagImage) {
		this.tagImage = tagImage;
		tagImage.setImageLevel(curScreen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own measure specs, so every page is measured at full
			// width.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at x = i * width; at 480 px, page 2 spans 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	/** 翻到第 whichScreen 页 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in px: going from scrollX 0 to page 1 at 480 px
		// takes 480 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		curScreen = whichScreen;
		if (tagImage != null) {
			tagImage.setImageLevel(curScreen);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is recorded here because, once the layout intercepts, onTouchEvent
			// sees the MOVE events but not this DOWN.
			lastX = downX = ev.getX();
		}
		// Takes the gesture from the children only after a horizontal move of more than 20 px from
		// the down point.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int w = Math.max(getWidth(), 1);
			float moved = downX - event.getX();
			// A release more than a quarter width from the down point turns one page; at 480 px
			// that means 120 px. Otherwise the current page is restored.
			snapToScreen(moved > w / 4 ? curScreen + 1 : moved < -w / 4 ? curScreen - 1 : curScreen);
			break;
		}
		return true;
	}
}
