/*
 * Shows the page at LoginManager.getProtocolUrl() in a WebView under a title bar whose back button
 * calls onBackPressed. The page loads with JavaScript on and the cache cleared, and a chrome
 * client drives a progress bar that hides once loading reaches 100.
 */
package com.melvenia.loginlib.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenia.loginsdk.sdk.LoginManager;

public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The int overload replaces the whole layout set by BaseActivity, so the title bar and
		// back button here come from dm_webview and are wired again below.
		setContentView(R.layout.dm_webview);
		View leftBtn = findViewById(R.id.titlebar_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.selector_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgreementActivity.this.onBackPressed();
			}
		});
		TextView tvTitle =(TextView) findViewById(R.id.titlebar_title);
		tvTitle.setTextSize(20);
		tvTitle.setText("使用协议");
		// Declared final so the anonymous chrome client below can capture it.
		final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progress_loading);
		WebView webview = (WebView) findViewById(R.id.webview);
		// Passing true also drops cached disk files, so the page is fetched fresh each time the
		// activity opens.
		webview.clearCache(true);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links open inside this WebView rather than being handed
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress runs from 0 to 100. For example, 40 shows the bar at 40, and 100 sets
				// it to GONE, which also frees its layout space.
				if( newProgress < 100 ){
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}else{
					progressbar.setVisibility(View.GONE);
				}
			}
			
		});
		webview.loadUrl( LoginManager.getProtocolUrl() );
	}
}
