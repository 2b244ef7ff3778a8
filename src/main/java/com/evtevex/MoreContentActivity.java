/*
 * Loads the URL from the url extra in a WebView with JavaScript enabled, sets the starting zoom by
 * screen width and hands page downloads to WebDownloadListener.
 */
package com.evtevex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import unnamed.AppConfig;
import unnamed.ContentWebViewClient;
import unnamed.WebDownloadListener;

public class MoreContentActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.progress);

		// Sets the shared paused flag when the screen opens; nothing in this class clears it.
		AppConfig.isPaused = true;
		webView = (WebView) this.findViewById(R.id.WebView3);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		webView.setWebViewClient(new ContentWebViewClient(this));
		
		// Only widths of exactly 240, 320 and 480 get a preset scale (27, 37 and 55 percent). For
		// example, a 720-wide display keeps the WebView's default scale.
		int width = this.getWindowManager().getDefaultDisplay().getWidth(); // 取当前屏幕宽度

		// 根据不同分辨率设定不同的缩放率
		if (width == 240) {
			webView.setInitialScale(27);
		} else if (width == 320) {
			webView.setInitialScale(37);
		} else if (width == 480) {
			webView.setInitialScale(55);
		}
		webView.setDownloadListener(new WebDownloadListener(this));
	}
}
