package com.iflytek.im.dialog;

import android.support.v4.app.DialogFragment;

/**
 * IM对话框的基类
 */
public class MyDialogFragment extends DialogFragment {
}
