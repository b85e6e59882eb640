/*
 * Hosts one WebView page whose script can call into the app through the XYJS bridge. The page's
 * navigation requests are routed by comparing the target path with paths stored in prefs. A
 * gotoUrl call either reloads this page, hands the URL back to the caller with result 1010, or
 * opens WebViewD for result 1004, and onActivityResult handles what WebViewD sends back. Bridge
 * methods run off the main thread, so each one posts its work through mHandler before touching
 * views.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Second-level page between WebViewB and WebViewD: started by B (titleC, urlC) for 1010,
 * it returns titleB2/urlB2 to B and takes D's reply 1004 (titleC2, urlC2).
 */
public class WebViewC extends SuperActivity {
	/**
	 * Set to the most recently created instance in onCreate and never cleared here.
	 */
	public static WebViewC instancec = null;
	private String url, title, passport_mainactivity, imei;
	private WebView webView_c;
	private TextView appName_webViewC;
	private SwipeRefreshLayout mSwipeLayoutC;
	private Handler mHandler = new Handler();

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view_c);
		instancec = this;
		// Read once at creation, so a passport saved later is not used by withParams until the
		// activity is created again.
		passport_mainactivity = getSharedPreferences("pp", MODE_PRIVATE).getString("passport", "");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();

		mSwipeLayoutC = (SwipeRefreshLayout) findViewById(R.id.swipe_containerC);
		mSwipeLayoutC.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the starting url from the intent, not a page navigated
				// to since.
				webView_c.loadUrl(url);
			}
		});
		mSwipeLayoutC.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		appName_webViewC = (TextView) findViewById(R.id.appName_web_c);
		webView_c = (WebView) findViewById(R.id.webView_c);
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("titleC");
		url = bundle.getString("urlC");
		appName_webViewC.setText(title);
		webView_c.getSettings().setJavaScriptEnabled(true);
		webView_c.addJavascriptInterface(new Object_WEBC(), "XYJS");
		webView_c.setWebViewClient(new WebViewClient());
		webView_c.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner stays on until progress reaches 100, which also ends a
				// pull-to-refresh.
				mSwipeLayoutC.setRefreshing(newProgress != 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		webView_c.loadUrl(url);
	}

	/**
	 * Appends the query values every outgoing link carries. For example, /a?x=1 becomes
	 * /a?x=1&passport=…&millid=…&rfid=…&version=…&imei=…, while /a gets ? in place of the first &.
	 * version stays 0 if the package lookup fails.
	 */
	private String withParams(String u) {
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return u + (u.contains("?") ? "&" : "?") + "passport=" + passport_mainactivity + "&millid="
				+ getString(R.string.millid) + "&rfid=" + getString(R.string.rfid) + "&version="
				+ version + "&imei=" + imei;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only WebViewD's request code is handled. The result code is not checked, only that data
		// is present.
		if (requestCode == 1004 && data != null) {
			Bundle b = data.getExtras();
			String urlC2 = b.getString("urlC2");
			if (urlC2 != null) {
				appName_webViewC.setText(b.getString("titleC2"));
				webView_c.loadUrl(urlC2);
			} else {
				SharedPreferences sp = getSharedPreferences("youhuiquand", MODE_PRIVATE);
				webView_c.loadUrl("javascript:" + sp.getString("p1", "") + "(\"" + sp.getString("p2", "") + "\")");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final class Object_WEBC {
		@JavascriptInterface
		public void setTitle(final String title) {
			mHandler.post(new Runnable() {
				public void run() {
					appName_webViewC.setText(title);
				}
			});
		}

		@JavascriptInterface
		public void gotoUrl(final String url, final String title) {
			mHandler.post(new Runnable() {
				public void run() {
					// Only the path before the first ? is compared and stored, so query values
					// never affect routing, while the full url with added params is what gets
					// loaded or passed on.
					String urlCC = url.split("\\?")[0];
					SharedPreferences.Editor editor = getSharedPreferences("urlC", Activity.MODE_PRIVATE).edit();
					editor.putString("urlC", urlCC);
					editor.putString("activityC", "WebViewC");
					editor.commit();
					String urlMM = getSharedPreferences("urlM", MODE_PRIVATE).getString("urlM", "");
					String urlBB = getSharedPreferences("urlB", MODE_PRIVATE).getString("urlB", "");
					String split_new2b = withParams(url);
					// urlB is checked first, so a path equal to both urlB and urlM stays on this
					// screen.
					if (urlBB.equals(urlCC)) {
						appName_webViewC.setText(title);
						webView_c.loadUrl(split_new2b);
					} else if (urlMM.equals(urlCC)) {
						Intent intent = new Intent();
						intent.putExtra("titleB2", title);
						intent.putExtra("urlB2", split_new2b);
						// The caller receives titleB2 and urlB2 in its onActivityResult with
						// result code 1010.
						setResult(1010, intent);
						finish();
					} else {
						Intent intent = new Intent(WebViewC.this, WebViewD.class);
						intent.putExtra("titleD", title);
						intent.putExtra("urlD", split_new2b);
						startActivityForResult(intent, 1004);
					}
				}
			});
		}
	}
}
