package com.iflytek.gansuyun.views;

import com.iflytek.gansuyun.common.BaseActivity;

/**
 * 相册选择界面的基类
 */
public class AlbumBaseActivity extends BaseActivity {
}
