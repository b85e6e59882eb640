/*
 * Shows a web page in a WebView, taking its title and address from the launching intent's extras.
 * Pull-to-refresh reloads that address, and the back key walks the WebView history. Page scripts
 * call a bridge registered as "XYJS". Its postAgent rewrites a query string on the app's own host
 * with the stored passport, millid, rfid, version and imei, then posts the page's parameters
 * through HTTPHelper. Its forwardResult hands two strings back to the caller and closes the
 * activity.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teltenex.laundry.utils.HTTPUtils;

import org.apache.http.Header;

public class WebViewA extends SuperActivity {
	/**
	 * Both handlers are created with the activity on the main thread. Bridge calls arrive on a
	 * WebView background thread, so they post their work here to touch views and activity fields.
	 */
	private Handler mForwardResultHandler = new Handler();
	private Handler mHandler = new Handler();
	private SwipeRefreshLayout mSwipeLayout;
	private TextView appName_youhunquan;
	private String title ;
	private String url;
	private String passport_mainactivity;
	private String posturl;
	private String postpars;
	private String postcallback;
	private WebView webView_a;
	private String res;
	private String imei;
	private String split_new1;
	private String split_new2;
	private String postcallbackpars;
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_a);
        
        
   		/**
   		 * 沉浸式状态栏
   		 */
   		getWindow().addFlags(
   				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
   		getWindow().addFlags(
   				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 从SharedPr中获得passport(MainActivity)
      	SharedPreferences sp_passport_a = getSharedPreferences("pp",Context.MODE_PRIVATE);
      	// Falls back to an empty string when no passport has been saved. ForgotPassword stores it
      	// in the same preferences file under the same key.
      	passport_mainactivity = sp_passport_a.getString("passport", "");
  		Toast.makeText(WebViewA.this, "passport取出是" + passport_mainactivity,
  				Toast.LENGTH_SHORT).show();
  		

  		// 获取手机imei号
        TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE); 
        imei = tm.getDeviceId(); 
        
      	
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_a);
       

        mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {	
            		// Reloads the address from the intent, not the page the user has navigated to
            		// since.
            		webView_a.loadUrl(url);
            	}
            
         
        });
        // 设置下拉进度的主题顏色
        mSwipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        
        appName_youhunquan = (TextView)findViewById(R.id.appName_youhunquan_a);
        webView_a = (WebView)findViewById(R.id.webView_a);
        
        // The launching intent must carry extras with "title" and "url". Without extras, bundle is
        // null and getString fails.
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
		title =bundle.getString("title");
		url=bundle.getString("url");
		appName_youhunquan.setText(title);

		Toast.makeText(WebViewA.this,"31_title"+title, Toast.LENGTH_LONG).show();
		Toast.makeText(WebViewA.this,"31_url"+url, Toast.LENGTH_LONG).show();
		Log.i("titleֵ是",title);
		Log.i("urlֵ是",url);
		              
		webView_a.getSettings().setJavaScriptEnabled(true);
		webView_a.getSettings().setBuiltInZoomControls(true);
		// 设置是否支持缩放

		webView_a.getSettings().setSupportZoom(true);
		// 设置滚动条的风格

		webView_a.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webView_a.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView_a.getSettings().setUseWideViewPort(true);
		webView_a.requestFocusFromTouch();

		// 添加js交互接口类，并起别名 XYJS
		webView_a.addJavascriptInterface(new XYJS(this), "XYJS");

		// 加载第一个网页
		webView_a.loadUrl(url);

		webView_a.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Toast.makeText(WebViewA.this, "WebViewAurl是：" + url,
						Toast.LENGTH_LONG).show();

				// Returning false lets the WebView load every link itself instead of handing it to
				// another app.
				return false;
			}
		});
        
	}
	public class XYJS {
		public Context context;
		
		public XYJS(Context context) {
			super();
			this.context = context;
		}

		

		/**
		 * Takes a target address, an "&"-joined parameter string and a callback name from the
		 * page. The address is rebuilt with app values and the parameters are posted to it. The
		 * callback name is only stored and logged.
		 */
		@JavascriptInterface
		public void postAgent(final String url, final String pars,final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 带passport和imei的请求只发往应用自己的服务器
					if (!HTTPUtils.HOST.equals(Uri.parse(url).getHost())) {
						// Addresses on any other host are dropped silently, with no request sent.
						return;
					}
					String split[] =url.split("\\?");
					Log.i("split0",split[0]);
					int a;
					if(split.length>1){
						String[] split_and = split[1].split("&");
						
						for (a=0;a<split_and.length;a++) {
							Log.i("split",split_and[a]);
							// Matching is by substring anywhere in the pair, and the first
							// matching branch wins. So a pair holding both "passport" and "imei"
							// becomes passport=…. Pairs matching none of the names are kept
							// unchanged.
							if(split_and[a].contains("passport")) {
								split_and[a] = "passport="+passport_mainactivity;
							}else if(split_and[a].contains("millid")) {
								split_and[a] = "millid="+getResources().getString(R.string.millid);
							}else if(split_and[a].contains("rfid")) {
								split_and[a] = "rfid="+getResources().getString(R.string.rfid);
							}else if(split_and[a].contains("version")) {
								split_and[a] = "version="+getVersion();
							}else if(split_and[a].contains("imei")) {
								split_and[a] = "imei="+imei;
							}
						}

						// 参数按倒序重新拼接
						for(int b=0;b<split_and.length;b++) {
							// Prepending each pair reverses their order. For example,
							// ["a=1","b=2"] gives "&b=2&a=1", and the final address becomes base +
							// "?&b=2&a=1".
							if(b==0) {
								split_new1 = "&"+split_and[b];
							}else {
								split_new1 = "&"+split_and[b]+split_new1;
							}
							
						}
						
						split_new2 = split[0]+"?"+split_new1;
						
						Log.i("split最终：", split[0]);
						Toast.makeText(WebViewA.this, "split最终：" + split[0],
								Toast.LENGTH_SHORT).show();
					}else {
						// With no query string, passport, millid, version and imei are appended in
						// that fixed order. rfid is not added here.
						split_new2 = split[0]+"?"+"&passport="+passport_mainactivity+"&millid="+
						getResources().getString(R.string.millid)+"&version="+getVersion()+
						"&imei="+imei;
								
					}
					
					
					posturl = split_new2;
					
					postpars = pars;
					postcallback = callback;
					Toast.makeText(WebViewA.this, "posturl是" + split[0],
							Toast.LENGTH_LONG).show();
					Log.i("posturl",split[0]);
					Log.i("postpars",postpars);
					Log.i("postcallback",postcallback);
					Toast.makeText(WebViewA.this, "postpars是" + postpars,
							Toast.LENGTH_LONG).show();
					Toast.makeText(WebViewA.this, "postcallback是" + postcallback,
							Toast.LENGTH_LONG).show();

					// 把参数拆分成键、值交替的数组
					String[] param = new String[2 * postpars.split("&").length];
					// Each pair yields exactly two entries. A pair without '=' gets one appended,
					// and the split limit of 2 keeps an empty value and any later '=' inside the
					// value. For example, "a=1&b&t=x=y" becomes [a,1,b,"",t,"x=y"] with n = 6.
					split = postpars.split("&");
					int m = 0;
					int n = 0;
					String[] pair;
					for(int i=0;i<split.length;i++) {
						Log.i("split",split[i]);
						pair = (split[i].contains("=") ? split[i] : split[i] + "=").split("=", 2);

						for (int j=0;j<pair.length;j++) {
							Log.i("split",pair[j]);
							param[m] = pair[j];

							m++;
						}
						n = n+2;
					}

					Toast.makeText(WebViewA.this, "n的个数是：" + n,
							Toast.LENGTH_LONG).show();

					RequestParams params = new RequestParams();

					// Walks param two at a time, so n always equals param.length. An empty pars
					// string still yields one pair with an empty key and value.
					for (int i = 0; i < n; i = i + 2) {
						params.put(param[i], param[i+1]);
					}

					// 使用已有的HTTP请求方式post请求数据
					HTTPHelper.post(posturl, params, new AsyncHttpResponseHandler() {

						// 返回正确数据
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The response body is kept in res and only shown as a toast and
							// logged.
							res = new String(responseBody);
							Toast.makeText(WebViewA.this, "post" + res,
									Toast.LENGTH_LONG).show();
							Log.i("wva成功",res);
							
	
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// The error body may be absent, in which case res becomes an empty
							// string.
							res = arg2 == null ? "" : new String(arg2);
							Toast.makeText(WebViewA.this, "post" + res,
									Toast.LENGTH_LONG).show();
							Log.i("wva失败",String.valueOf(arg2));

						}

					});

					
				}
					
			
			
		});
			
	}
		
		@JavascriptInterface
		public void forwardResult(final String p1,final String p2) {
			
				mForwardResultHandler.post(new Runnable() {
					@Override
					public void run() {
						
						
						Toast.makeText(WebViewA.this, "AAAp1是：" + p1+"p2是:"+p2,
								Toast.LENGTH_LONG).show();
						
						Intent pass = new Intent();
						pass.putExtra("p1",p1);
						pass.putExtra("p2",p2);
						// The caller receives result code 1000 with p1 and p2 as string extras.
						// The WebView is destroyed before the activity finishes.
						setResult(1000,pass);
						webView_a.destroy();	
						WebViewA.this.finish();
					}
				});
						
		}
		
	}
		
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first. With no history, the activity is finished
		// and the key still goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (webView_a.canGoBack()) {
				webView_a.goBack();
				return true;
				
			} else {
				WebViewA.this.finish();

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns this package's versionCode, or 0 if the package lookup fails. It is sent as the
	 * version parameter.
	 */
	private int getVersion() {
		int version = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
}
