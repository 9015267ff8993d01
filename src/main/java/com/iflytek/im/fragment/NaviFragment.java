/*
 * Adds a tab-selection callback to the back-press contract.
 */
package com.iflytek.im.fragment;

public interface NaviFragment extends DisplayFragment{
	public void onTabSelected();
}
