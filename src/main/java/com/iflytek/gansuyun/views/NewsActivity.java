/*
 * Hosts NewsFragment in news_container, adding it only on a fresh start.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.fragments.NewsFragment;

/**
 * 资讯：NewsFragment的宿主界面，由应用列表打开
 */
public class NewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would give a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.news_container, new NewsFragment()).commit();
		}
	}
}
