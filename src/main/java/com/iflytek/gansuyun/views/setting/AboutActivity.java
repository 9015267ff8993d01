/*
 * Shows the app's version name, read from this package's PackageInfo, with a back button that
 * finishes.
 */
package com.iflytek.gansuyun.views.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;

/**
 * 关于：应用简介和当前版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// If the package lookup fails, the stack trace is printed and about_version keeps its
		// layout text.
		try {
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.settings_version,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
