/*
 * Displays a web page in a WebView under a custom title bar. The page address comes from the url
 * extra and the title text from the title extra. The progress bar is hidden when a page finishes
 * loading.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.teltenex.laundry.common.CommonActivity;

/**
 * Shows the web page of the "url" extra under the "title" extra.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends CommonActivity {
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it.
		// showTitle and showBackButton then find their views in that title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.web);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		showTitle(getIntent().getStringExtra("title"));
		showBackButton();

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
