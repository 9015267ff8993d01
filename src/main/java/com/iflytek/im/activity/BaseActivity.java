package com.iflytek.im.activity;

import android.support.v4.app.FragmentActivity;

/**
 * IM界面的基类
 */
public class BaseActivity extends FragmentActivity {
}
