/*
 * Shows the page from the "url" extra in a WebView under a custom title. The "type" extra picks
 * the title: 1 gives the payment title, any other value the recharge title. A progress bar shows
 * while each page loads, links open inside the WebView, Back steps through page history before
 * leaving, and the close button finishes at once.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.teltenex.laundry.common.CommonActivity;

/**
 * Shows a payment or recharge web page from the "url" extra. JavaScript is enabled on purpose,
 * since the page needs it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OrderPaymentWebActivity extends CommonActivity{
	private WebView mWebView;
	private String url;
	private ProgressBar progressBar;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.web);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_main);//标题
		
		// The extras must be present, or getExtras() returns null and this line throws.
		url = getIntent().getExtras().getString("url");
		int type = getIntent().getExtras().getInt("type");
		if(type == 1){
			showTitle("支付宝支付");
		}else{
			showTitle("支付宝充值");
		}
		
		Button leftButton = (Button)findViewById(R.id.leftButton);
		leftButton.setText("关闭");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		mWebView = (WebView)findViewById(R.id.webView);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown at the start of each page load and hidden when it ends, including for
				// links followed inside the page.
				progressBar.setVisibility(View.VISIBLE);
		        super.onPageStarted(view, url, favicon);
		    }

		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	progressBar.setVisibility(View.GONE);
		        super.onPageFinished(view, url);
		    }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				return false; //返回false ,这样WebView不会调用系统的浏览器，而会默认使用WebView本身实现
			}
		});
		
		//支持javascript
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		//按页面宽度缩放显示
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		mWebView.loadUrl(url);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press of Back; with no history left, the
		// default handling closes the activity.
		if (mWebView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			mWebView.goBack();
			return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}
}
