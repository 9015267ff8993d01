/*
 * Lets a hosting screen offer back-key presses to fragments first.
 */
package com.iflytek.im.fragment;

public interface DisplayFragment {
	/**
	 * 点击了返回键
	 * @return	如果处理了，返回true，否则false。表示不再进行后续处理。
	 */
	public boolean onBackPressed();
}
