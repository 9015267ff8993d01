/*
 * Opens the "previewUrl" extra in a zoomable WebView, with a back button that only finishes.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;

/**
 * 文档（doc/excel/ppt）资源的在线预览：在WebView中打开extra "previewUrl"
 */
public class OfficePreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_preview_view);
		findViewById(R.id.opv_tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.opv_wv_preview);
		// Built-in zoom controls allow zooming in on document pages.
		webView.getSettings().setBuiltInZoomControls(true);
		// The WebViewClient keeps links and redirects inside this WebView rather than in an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("previewUrl"));
	}
}
