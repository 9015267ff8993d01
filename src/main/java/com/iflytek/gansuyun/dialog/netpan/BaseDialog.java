/*
 * Gives its subclasses one shared setup: onCreate computes a default size, removes the title bar,
 * turns off cancel by outside touch and by back key, asks the subclass for its layout through
 * setContentLayout, and then writes the size to the window. A subclass may change dialogWidth or
 * dialogHeight inside setContentLayout, because that call runs after the defaults are set and
 * before the window attributes are written.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.androidsdk.uiframe.DisplayManager;

/** 
 * 网盘对话框基类
 */

abstract public class BaseDialog extends Dialog {
	protected int dialogWidth;
	protected int dialogHeight;

	/* constructor */
	public BaseDialog(Context context) {
		super(context);
	}
	
	/* set the content layout of the dialog */
	abstract public void setContentLayout();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置宽和高
		dialogWidth = DisplayManager.getDisplayWidth() - DisplayManager.getRealWidth(40);
		dialogHeight = DisplayManager.getRealHeight(250);
		//设置对话框
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentLayout();
		//设置窗口的宽和高
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onBackPressed() {
		// setCancelable(false) makes the base handler skip cancel, so this dismiss is what
		// actually closes the dialog on back.
		dismiss();
		super.onBackPressed();
	}
	
	/* set the width and height of the dialog */
	public void setParams(int width, int height) {
		dialogWidth = width;
		dialogHeight = height;
	}
	
}
