package com.iflytek.gansuyun.views;

import android.os.Bundle;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;

/**
 * Only sets its layout; there is no other setup.
 */
public class OnlineAnswerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_answer);
	}
}
