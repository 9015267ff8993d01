/*
 * Reports itself as always focused, so a TextView set to marquee ellipsizing keeps scrolling even
 * while another view holds focus.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：不需要获得焦点也一直滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
