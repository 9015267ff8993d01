/*
 * EditText for search input whose setMyHint simply forwards to setHint.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框
 */
public class SearchView extends EditText {

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 输入框为空时显示的提示 */
	public void setMyHint(String hint) {
		setHint(hint);
	}
}
