/*
 * Shows an online flash preview: the "previewUrl" extra is loaded into one WebView, the back
 * button only finishes, and the WebView is destroyed when the activity ends.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;

/**
 * 资源的flash在线预览：在WebView中播放extra "previewUrl"（previewing接口返回的预览地址）
 */
public class FlashPlayerView extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_player_view);
		findViewById(R.id.fpv_tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.fpv_wv_player);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, links and redirects open inside this WebView instead of going
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("previewUrl"));
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView stops loading once the screen is gone.
		webView.destroy();
		super.onDestroy();
	}
}
