/*
 * Declares the setters a pull-to-refresh loading view offers for its text labels, its loading
 * drawable and its typeface, so callers can restyle it without knowing the concrete layout class.
 */
package com.iflytek.gansuyun.common.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	// ：设置最后一次更新的时间字符串
	public void setLastUpdatedLabel(CharSequence label);
	
	// ：设置加载中的Drawable
	public void setLoadingDrawable(Drawable drawable);
	
	// ：设置下拉可以刷新的标签字符串。
	public void setPullLabel(CharSequence pullLabel);
	
	// ：设置刷新时的标签字符串
	public void setRefreshingLabel(CharSequence refreshingLabel);

	// ：设置释放可以刷新的标签字符串
	public void setReleaseLabel(CharSequence releaseLabel);
	
	// ：设置字体类型
	public void setTextTypeface(Typeface tf);
	
}
