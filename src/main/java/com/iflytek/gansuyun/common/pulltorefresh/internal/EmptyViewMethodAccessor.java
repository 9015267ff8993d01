/*
 * Declares the two empty-view setters that the pull-to-refresh internals call.
 */
package com.iflytek.gansuyun.common.pulltorefresh.internal;

import android.view.View;

/**
 * 
 * 记录一些外部调用的方法
 * 
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View newEmptyView);
}
