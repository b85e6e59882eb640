/*
 * Hosts one in-app web page and lets its script drive the app through the XYJS bridge object
 * (Object_WEBB). Each bridge call is posted to a main-thread Handler, which then loads URLs, opens
 * other activities, saves preferences or calls a named script function with a result. Most
 * outgoing URLs get passport, millid, rfid, version and imei query parameters. The passport is
 * read from the "pp" preferences once in onCreate. gotoUrl compares the link's path with the
 * "urlM" path saved at startup to decide whether to reload this view, open another activity or
 * finish. WebViewC is started for result 1010, and what it sends back is loaded here in
 * onActivityResult.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.teltenex.laundry.log.NoLog;
import com.teltenex.laundry.push.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltenex.laundry.utils.HTTPUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Opened with extras titleB and urlB; the static instanceb points at the latest created instance
 * so other code can reach it.
 */
public class WebViewB extends SuperActivity {
	private WebView webView_b;
	/**
	 * Shared mutable state written by the bridge runnables; url is the page this activity was
	 * opened with and is reused by pull-to-refresh, CHECKLOGIN and forwardResult.
	 */
	private String title, url, url_wvb, split_new1, split_new2, split_new1_b,
			split_new2_b, posturl, postpars, resb, postcallbackpars, posturlb,
			postparsb, postcallback, postcallbackb, more, value_get,
			split_new2b, split_new2b_b, passport_mainactivity, res, user_id,
			channel_id;
	private String titleBDE;
	private String urlBDE;
	/**
	 * These Handlers are built when the activity is constructed on the main thread, so their
	 * runnables run on the UI thread; bridge methods are called off that thread and must post here
	 * before touching the WebView or views.
	 */
	private Handler mGotoUrlHandler = new Handler();
	private Handler mForwardResultHandler = new Handler();
	private Handler mChildUrlAndPostHandler = new Handler();
	private Handler mPostAgentHandler = new Handler();
    private Handler mKVHandler = new Handler();
    private Handler mCheckLoginHandler = new Handler();
    private Handler mTitleHandler = new Handler();
    private Handler mLogoutHandler = new Handler();
    private Handler mShareHandler = new Handler();
    private Handler mPayHandler = new Handler();
    private Handler mChangeUserHandler = new Handler();
    private IWXAPI wxApi;
	private TextView appName_webViewB;
	private String share_type;
	private String share_title;
	private String share_word;
	private String share_pic;
	private String share_shareurl;
	private String imei;
	IWXAPI api;
	private SwipeRefreshLayout mSwipeLayoutB;
	/**
	 * Set in onCreate and never cleared here, so it keeps referring to the last created WebViewB.
	 */
	public static WebViewB instanceb = null;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view_b);
		instanceb = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// Registering the app with the WX API is required before wechatShare can send requests
		// through wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		SharedPreferences sp_passport = getSharedPreferences("pp", MODE_PRIVATE);
		// An empty passport means logged out; this value is read once and is not refreshed when
		// changeuser later rewrites the preference.
		passport_mainactivity=sp_passport.getString("passport", "");
		
		user_id=(String) SharedPreferencesUtils.getParam(this, "userId", "");
		channel_id=(String) SharedPreferencesUtils.getParam(this, "channelId", "");
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is appended as imei to the URLs built below, so it is read once up front.
		imei = tm.getDeviceId();
		
		mSwipeLayoutB = (SwipeRefreshLayout) findViewById(R.id.swipe_containerB);
		mSwipeLayoutB
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh always reloads the starting URL, not the page currently
						// shown.
						webView_b.loadUrl(url);
					}
				});
		mSwipeLayoutB.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		appName_webViewB = (TextView) findViewById(R.id.appName_web_b);
		webView_b = (WebView) findViewById(R.id.webView_b);
		webView_b.getSettings().setJavaScriptEnabled(true);
		webView_b.getSettings().setBuiltInZoomControls(true);
		webView_b.getSettings().setSupportZoom(true);
        webView_b.getSettings().setUseWideViewPort(true);
		webView_b.getSettings().setUseWideViewPort(true);
		webView_b.getSettings().setUseWideViewPort(false);
		webView_b.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView_b.requestFocus();
		webView_b.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView_b.getSettings().setUseWideViewPort(true); 
		webView_b.requestFocusFromTouch();
		webView_b.getSettings().setLoadWithOverviewMode(true);
		// Exposes Object_WEBB to page script as window.XYJS; only its @JavascriptInterface methods
		// are callable.
		webView_b.addJavascriptInterface(new Object_WEBB(), "XYJS");
		webView_b.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
		// After every page load, the page's _phone_pageDisplay function is told the login state:
		// '0' for no passport, '1' otherwise.
		if(passport_mainactivity==null||passport_mainactivity.equals("")){
				String islogin="0";
				webView_b.loadUrl("javascript:_phone_pageDisplay('"+islogin+"')");
			}else if(passport_mainactivity!=null){
				String islogin="1";
				webView_b.loadUrl("javascript:_phone_pageDisplay('"+islogin+"')");
			}
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("用户单击超连接", url);
				
					String tag="tel";
					// only real telephone links start a call
					if(url.startsWith(tag+":")){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
		            return true;	
					}else if(url.startsWith("http") && !HTTPUtils.HOST.equals(Uri.parse(url).getHost())){
					// outside pages open in the browser, away from the XYJS bridge
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
					}else{
					
				return super.shouldOverrideUrlLoading(view, url);
					}
			}
		});
		// A missing extras bundle or urlB makes this block throw, and the exception is swallowed,
		// so no page is loaded and the title stays unset.
		try {
			Bundle bundle = getIntent().getExtras();
			title = bundle.getString("titleB");
			url = bundle.getString("urlB");
			url_wvb=url;
			// B stands at the top of the WebView pages: C returns to it when a link leads to this page
			getSharedPreferences("urlM", Activity.MODE_PRIVATE).edit().putString("urlM", url.split("\\?")[0]).commit();
			// more starts as the launch URL when this is the "more" page; gotoUrl rewrites it with
			// login parameters later.
			if (url.contains("com/user/more.php")){
				more=url;
			}

			appName_webViewB.setText(title);
			webView_b.loadUrl(url);
			Log.i("进入webViewB首次title", title);
		} catch (Exception e) {
		}
		webView_b.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The refresh spinner stays on while a page loads and is turned off only when
				// progress reaches 100.
				if (newProgress == 100) {
					mSwipeLayoutB.setRefreshing(false);

				} else {
					if (!mSwipeLayoutB.isRefreshing()) {
						mSwipeLayoutB.setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs matching onResume and onPause calls to time each visit.
		MobclickAgent.onResume(this);
}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
}
	/**
	 * Returns the app's versionCode, sent as the version parameter; 0 if the package lookup fails.
	 */
	private int getVersion() {
		int version = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any exception, including a null data intent reaching getExtras, is swallowed here, and
		// super.onActivityResult is then skipped.
		try {

		// Request code 1010 is the one used when starting WebViewC; its titleB2 and urlB2 extras
		// are shown and loaded in this view.
		if (requestCode == 1010) {
			Bundle b2 = data.getExtras(); 
			String title = b2.getString("titleB2");
			
			String url = b2.getString("urlB2");
			
			appName_webViewB.setText(title);
            Log.i("onActivityResult里1010的settitle", title);
            Log.i("onActivityResult里1010的url", url);
			webView_b.loadUrl(url);
		}

		if (data.equals(null)) {

		} else {
			switch (requestCode) {
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the share_* fields, so doUserShare must set them first. flag 0 sends to a chat session
	 * and any other value to the timeline. The current time in milliseconds serves as the
	 * transaction id. The thumbnail is always the bundled logo; share_pic is not used.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_shareurl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share_title;
		msg.description = share_word;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.xiyigj_logo_icon_72);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
/**
 * Bridge object registered as XYJS. Every method only posts a runnable to a main-thread Handler,
 * so its work happens later on the UI thread in the order the calls were posted.
 */
final class Object_WEBB {
	
	@JavascriptInterface
	   public void setTitle(final String title){
		
		mTitleHandler.post(new Runnable() {

			@Override
			public void run() {  
				// Runs on the UI thread because TextView changes from the bridge thread are not
				// allowed.
				appName_webViewB.setText(title);
                Log.i("wexinSetTitle方法里面的：", "---------urltitle"+title);
			}
		});
		
	}
	@JavascriptInterface
	   public void logout(){
		mLogoutHandler.post(new Runnable() {
			@Override
			public void run() { 
				
				
		// The "cancel" extra tells NoLog why it was opened. finish() removes this page so back
		// does not return to it.
		Intent intent = new Intent();  
		intent.putExtra("cancel", "cancel");  
		
		intent.setClass(WebViewB.this, NoLog.class);  
		startActivity(intent);  
		finish();
			}
		});
	}
	@JavascriptInterface
	   public void doUserShare(final String type,final String title,final String word,final String pic,final String shareurl){
		mShareHandler.post(new Runnable() {
			@Override
			public void run() {
				// Saved into fields because wechatShare reads them rather than taking parameters.
				share_type=type;
				share_title= title;
				share_word=word;
				share_pic=pic;
				share_shareurl=shareurl;
				Log.i("type",type);
				Log.i("title",title);
				Log.i("word",word);
				Log.i("pic",pic);
				Log.i("shareurl",shareurl);
				// Checks use contains in the order 1, 2, 3, so a type such as "12" sends the SMS
				// and never reaches the WX branches.
				if(type.contains("1")){
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", 
							   "推荐一洗衣APP，手机下洗衣单，免费上门取送；注册即享七折优惠，新用户赠送30元洗衣券。下载地址：http://www.laundry.example"); 
							   sendIntent.setType("vnd.android-dir/mms-sms"); 
							   startActivity(sendIntent);
				}else if(type.contains("2")){
					wechatShare(0);
				}else if(type.contains("3")){
					wechatShare(1);
				}
			}
		});
	}
	@JavascriptInterface
	   public void changeuser(final String passport){
		mChangeUserHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the stored preference changes; passport_mainactivity keeps its onCreate
				// value, so this activity keeps building URLs with the old passport until it is
				// recreated.
				SharedPreferences sp_passport = getSharedPreferences("pp", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_passport.edit();
				editor.putString("passport", passport);
				editor.commit();	
				}
		   });
	}
	@JavascriptInterface
	   public void gotoUrl(final String url, final String title){
		mGotoUrlHandler.post(new Runnable() {
			@Override
			public void run() {
				
				// urlBB is the link's path without its query; it is saved under "urlB" with
				// activityB WebViewB and compared with the saved top-page path urlMM below.
				String urlB=url;
				String urlBB;
				if(urlB.contains("?")){
					String splitt[]=urlB.split("\\?");
					urlBB=splitt[0];
				}else{
					urlBB=url;
				}
				SharedPreferences mySharedPreferences= getSharedPreferences("urlB", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();   
				editor.putString("urlB", urlBB);   
				editor.putString("activityB", "WebViewB");
				editor.commit();
				
				SharedPreferences sharedPreferencesM= getSharedPreferences("urlM", Activity.MODE_PRIVATE);
				String urlMM = sharedPreferencesM.getString("urlM", "");
				sharedPreferencesM.getString("activityM", "");
				
				System.out.println("---------urltitle是"+ url);
							
								// Logged-in branch: first build split_new2b, the link with login
								// parameters, then choose where it goes.
								if(passport_mainactivity!=null&&!passport_mainactivity.equals("")){
									String panb=urlB;
									 Log.d("webViewBBBBBBBB","---------urlBBBBBBB是"+ panb);
									  // thirdParam defaults to "22" and becomes the third query
									  // pair when there are more than two; for a=1&b=2&c=3 it is
									  // c=3. Only the order.php cart link below uses it.
									  String thirdParam="22";
									  String split0,split1;
									  if(panb.contains("?")){
									 String split[]=panb.split("\\?");
									 split0=split[0];
									 split1=split[1];
									 Log.i("url000000", panb);
									 Log.i("split0", split0);
									 Log.i("split1", split1);
										 if(split[1].contains("&")){
											 String split1s[]=split1.split("&");
											 // Each passport, millid, rfid, version or imei pair
											 // is replaced with the current value, matched by
											 // substring on the whole pair.
											 for(int i=0;i<split1s.length;i++)
												{
												    Log.i("split"+i, split1s[i]);
												    if(split1s.length>2){
												    	thirdParam=split1s[2];
												    }
												    if(split1s[i].contains("passport")){
													split1s[i]="passport="+passport_mainactivity;
												    }else if(split1s[i].contains("millid")){
													split1s[i]="millid="+getString(R.string.millid);
												    }else if(split1s[i].contains("rfid")){
													split1s[i]="rfid="+getString(R.string.rfid);
												    }else if(split1s[i].contains("version")){
													split1s[i]="version="+getVersion();
												    }else if(split1s[i].contains("imei")){
													split1s[i]="imei="+imei;
												   }
												}
										  for(int i=0;i<split1s.length;i++)
													{
														if(i==0){
														split_new1=split1s[i];
													 }else{
														split_new1="&"+split1s[i]+split_new1;
													  }  
											}
										 }else{
											 split_new1=split[1]+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
													 +"&version="+getVersion()+"&imei="+imei;
										   }
								    
										// For this exact order link, the query is reduced to
										// thirdParam followed by the login parameters.
										if(panb.contains("http://m.laundry.example/user/order.php?passport=&millid=20014&carts")){
											 Log.i("split最终0918：", thirdParam);
											 split_new2b= split0+"?"+thirdParam+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
													 +"&version="+getVersion()+"&imei="+imei;
											 Log.i("split最终0918：", split_new2b);
										 }else{
										// Normal case: the login parameters are appended after the
										// existing query, e.g. p.php?x=1 becomes
										// p.php?x=1&passport=P&millid=M&rfid=R&version=V&imei=I.
										split_new2b= panb+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
												 +"&version="+getVersion()+"&imei="+imei;
									   }
										 Log.i("split最终：", split_new2b);
									}else{
										 // A link with no query gets the parameters after a new ?.
										 split_new2b= panb+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
												 +"&version="+getVersion()+"&imei="+imei;
								    }
								System.out.println("---------urltitle"+ url);
								Log.d("wexin", "---------urltitle"+url);
								Log.i("wexinBB", "---urlBB是"+urlBB);
								Log.i("wexinBB", "---urlMM是"+urlMM);
								 // The first matching branch wins: a link to the same path as this
								 // activity's top page reloads here; indexs.php closes this
								 // activity; useraddress links load here; index.php opens
								 // MainActivity; mine.php, more.php and cart.php load here with
								 // the title; anything else opens WebViewC.
								 if(urlMM.equals(urlBB)){
		  							Log.i("wexinBB","---点击成功！！！");
		  							webView_b.loadUrl(split_new2b);
		  							if(split_new2b.contains("laundry.example/user/mine.php")||split_new2b.contains("com/user/more.php")){
		  								appName_webViewB.setText(title);
		  							}
		  							Log.i("当UrlMM等于UrlBB时重新命名的title", title);
				    			}else if("http://m.laundry.example/user/indexs.php".equals(urlBB)){
									finish();
			    	        }else if (split_new2b.contains("useraddress")){
			    	        	webView_b.loadUrl(split_new2b);
					        }else if(urlB.contains("http://m.laundry.example/user/index.php")){
				    		       Intent intent = new Intent();  
			    		           intent.setClass(WebViewB.this, MainActivity.class);  
			    		           startActivity(intent); 
			    	          }else if(urlB.contains("laundry.example/user/mine.php")){
			    	        	    if(urlB.contains("?")){
			    	        	    	// mine.php is built from the raw link, not split_new2b, so
			    	        	    	// any passport already in its query stays and a second one
			    	        	    	// is appended.
			    	        	    	String urlBBB=urlB+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
														 +"&version="+getVersion()+"&imei="+imei;
												webView_b.loadUrl(urlBBB);
												appName_webViewB.setText(title);
			    	        	    }else{
			    	        	    	String urlBBB=urlB+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
														 +"&version="+getVersion()+"&imei="+imei;
			    	        	    	webView_b.loadUrl(urlBBB);
			    	        	    	appName_webViewB.setText(title);
			    	        	    }
			    	        	    Log.i("mine", "个人中心的settitle");
			    	          }else if(urlB.contains("com/user/more.php")){
			    	           if(urlB.contains("?")){
		  		                	// more.php is handled the same way and also saved in the more
		  		                	// field.
		  		                	more=urlB+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
											 +"&version="+getVersion()+"&imei="+imei;
									webView_b.loadUrl(more);
									appName_webViewB.setText(title);
		  		              }else{
			    	        	   more=urlB+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
										 +"&version="+getVersion()+"&imei="+imei;
			    	        	   webView_b.loadUrl(more);
			    	        	   appName_webViewB.setText(title);
			    	          }
			    	        	   Log.i("more", "更多的settitle");
			    	          }
			    	          else if(urlB.contains("com/user/cart.php")){
			    	        		 webView_b.loadUrl(split_new2b);
			    	        	 appName_webViewB.setText(title);
			    	        	 Log.i("0926WEbViewB", "程序执行了");
			    	          }
			    	           else{
									Intent intent = new Intent();
									//新建Bundle对象存放要传递的数据
									intent.setClass(WebViewB.this, WebViewC.class);
									Bundle bundle = new Bundle();
									bundle.putString("titleC", title);
									bundle.putString("urlC", split_new2b);

									intent.putExtras(bundle);
									// Request code 1010 makes onActivityResult load whatever
									// WebViewC sends back in this view.
									startActivityForResult(intent, 1010); 
									Log.d("wexin", "---------titleBBBCC是"+title);
									Log.d("wexin", "---------urltitleBBBCC是"+split_new2b);
									Log.i("url重要BB", url);

								}
								// Cleared so the next gotoUrl starts from null instead of
								// appending to the last URL.
								split_new1 = null;
								split_new2b = null;
								}else{
									// Logged-out branch: washlist or cart pages without "order"
									// load here with every parameter except passport; order pages
									// and other unknown pages send the user to the NoLog screen.
									if (url.contains("washlist")||url.contains("cart")){
										if (url.contains("order")){
										   Toast.makeText(WebViewB.this, "请登录", Toast.LENGTH_SHORT).show();
										   Intent intent = new Intent();
										   intent.setClass(WebViewB.this, NoLog.class);  
										   startActivity(intent);
										}else{
										   String url_nolog=url+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)
												   +"&version="+getVersion()+"&imei="+imei;
										   webView_b.loadUrl(url_nolog);
										}
									  }else if (url.contains("user/about.php")||url.contains("user/scover")||url.contains("user/cprice")){
										  //将数据传递给WebViewC
										  Intent intent = new Intent();
										  intent.setClass(WebViewB.this, WebViewC.class);
										  Bundle bundle = new Bundle();
										  bundle.putString("titleC", title);
										  bundle.putString("urlC", url);

										  intent.putExtras(bundle);
										  startActivityForResult(intent, 1010); 
										  Log.d("wexin", "---------urltitleBBBCC是"+split_new2b);
									  }
									  else{
										  Toast.makeText(WebViewB.this, "请登录", Toast.LENGTH_SHORT).show();
										  Intent intent = new Intent();
										  intent.setClass(WebViewB.this, NoLog.class);  
										  startActivity(intent);
								    }
								}
				} 
		});
		}
	
	@JavascriptInterface
	   public void gotoEPay(final String orderid, final String paytype, final String paystr, final String _phone_afterBetPay){
		mPayHandler.post(new Runnable() {
			@Override
			public void run() { 
				Log.i("paytype",paytype);
				Log.i("paystr",paystr);
				Log.i("_phone_afterBetPay",_phone_afterBetPay);
				 // paytype "1" goes to OPay with paystr as reswx, and only when the WX client is
				 // installed; "2" goes to PayDemoActivity as PayInfo; any other value does
				 // nothing.
				 if(paytype.equals("1")){
					  
					  api = WXAPIFactory.createWXAPI(WebViewB.this, "YOUR_WX_APP_ID", true);
					  api.registerApp("YOUR_WX_APP_ID");
					  if (!api.isWXAppInstalled()) {
		   		         
		   		    		Toast.makeText(WebViewB.this, "请安装微信手机版", Toast.LENGTH_LONG).show();
		   		    	 } else {
		   		    		 Intent intent = new Intent(WebViewB.this, OPay.class);
		   		    		 Bundle bundle=new Bundle();
		   		    	     bundle.putString("reswx",paystr);
		   		    	     intent.putExtras(bundle);
		   		    		 startActivity(intent);
		   		    	 }  	    		 
				 }else if(paytype.equals("2")){
					 Intent intent = new Intent(WebViewB.this, PayDemoActivity.class);
		    		 Bundle bundle=new Bundle();
		    	     bundle.putString("PayInfo", paystr);
		    	     intent.putExtras(bundle);
		    		 startActivity(intent);
				 }
				
			}
		});
	}
	
	/**
	 * Loads the given URL here exactly as passed, with no login parameters, and shows the given
	 * title.
	 */
	@JavascriptInterface
	   public void gotoChildUrl(final String url, final String title){
		mChildUrlAndPostHandler.post(new Runnable() {
			@Override
			public void run() {
					    
				    appName_webViewB.setText(title);
					webView_b.loadUrl(url);
			}
		});
	}
	@JavascriptInterface
	   public void CHECKLOGIN(){
		mCheckLoginHandler.post(new Runnable() {
			@Override
			public void run() {
					    // Logged in: reloads the starting URL; otherwise opens NoLog without
					    // finishing this page.
					    if(passport_mainactivity!=null&&!passport_mainactivity.equals("")){
				          webView_b.loadUrl(url); 
						}else{
				          Intent intent = new Intent();  
				          intent.setClass(WebViewB.this, NoLog.class);  
				          startActivity(intent);     
				        } 
			}
		});
	}
	
	@JavascriptInterface
	   public void setKV(final String key, final String value){
		mKVHandler.post(new Runnable() {
			@Override
			public void run() {
				// value_get keeps the last value set; the pair is also saved in the "key_B"
				// preferences so getKV can read it later.
				value_get=value;
								
				SharedPreferences mSharedPreferences= getSharedPreferences("key_B", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();   
				editor.putString(key, value);   
				editor.commit();			    
			}
		});
	}
	@JavascriptInterface
	   public void getKV(final String key,final String callback){
		// Uses the same Handler as setKV, so a set followed by a get from the page is seen in that
		// order.
		mKVHandler.post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences= getSharedPreferences("key_B", Activity.MODE_PRIVATE); 
				String value_Main = sharedPreferences.getString(key, "");
				Log.i("callBBB_k", key);
				Log.i("callBBB_B", callback);
				Log.i("callBBB_v", value_Main);
				// Calls callback('value') in the page, with "" for an unknown key; the value is
				// placed between single quotes as stored.
				webView_b.loadUrl("javascript:"+callback+"('"+value_Main+"')"); 
			}
		});
	}
	@JavascriptInterface
	   public void postAgent(final String url, final String pars, final String callback,final String callbackpars){
		// Shares its Handler with gotoChildUrl. The URL's query has its login pairs refreshed and
		// is then rebuilt in reverse order, each pair prefixed with &, so a=1&b=2 becomes
		// ?&b=2&a=1.
		mChildUrlAndPostHandler.post(new Runnable() {
			@Override
			public void run() {
					String split[]=url.split("\\?");
					Log.i("split0", split[0]);
					Log.i("splitbar", pars);
					
					if (split.length>1) {
						String split1[]=split[1].split("&");
						for(int i=0;i<split1.length;i++)
						{
						    Log.i("split", split1[i]);
								if(split1[i].contains("passport")){
									split1[i]="passport="+passport_mainactivity;
								}else if(split1[i].contains("millid")){
									split1[i]="millid="+getString(R.string.millid);
								}else if(split1[i].contains("rfid")){
									split1[i]="rfid="+getString(R.string.rfid);
								}else if(split1[i].contains("version")){
									split1[i]="version="+getVersion();
								}else if(split1[i].contains("imei")){
									split1[i]="imei="+imei;
								}
							}
							for(int i=0;i<split1.length;i++)
						       {
								if(i==0){
									split_new1="&"+split1[i];
								}else{
								split_new1="&"+split1[i]+split_new1;
							    }  
						       }
							 
							split_new2 = split[0] + "?" + split_new1;
							Log.i("split最终：", split[0]);
					
	                }else {
                                   // With no query on the URL, passport, millid, version and imei
                                   // are added; rfid is not.
                                   split_new2 = split[0] + "?" + "passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&version="+getVersion()+"&imei="+imei;
                    }
					
					 posturl=split_new2;
					 postpars=pars;
					 postcallback=callback;
					 postcallbackpars=callbackpars;
					Log.i("posturl", split[0]);
					Log.i("postpars", postpars);
					   Log.i("postcallback",postcallback);
						// pars is split into key/value pairs; a pair without = gets an empty
						// value, and split with limit 2 keeps any later = in the value, so
						// a=1&b&c=x=y gives a,1,b,"",c,x=y. Each pair therefore fills exactly two
						// slots.
						String[] param = new String[2 * postpars.split("&").length];
						String[] splita =postpars.split("&");
						String[] splitc=null;
						int m=0,n=0;
						for(int i=0;i<splita.length;i++){
		        			     Log.i("split", splita[i]);
		        			splitc=(splita[i].contains("=")?splita[i]:splita[i]+"=").split("=", 2);
		        			for(int j=0;j<splitc.length;j++){
		        			Log.i("split", splitc[j]);
		        			param[m]=splitc[j];
		        			m++;
		        	    }
		        			n=n+2;
						}
						// pars is sent both in the URL query and as form parameters.
						String URL =posturl+"&"+pars;
						Log.i("最终URL",split[0]);
						RequestParams params = new RequestParams();
				        for(int i=0;i<n;i+=2){
				           params.put(param[i], param[i+1]);
				        }
							HTTPHelper.post(URL, params,new AsyncHttpResponseHandler(){
		        		@Override
		            	public void onSuccess(int statusCode, Header[] headers,
		            			byte[] responseBody){
		        			res=new String(responseBody);
	            			
		        			  Log.i("wva成功4", res);
	             			 // JSONObject.quote turns the response into a quoted script string
	             			 // literal; the page gets callback(response,'callbackpars').
	             			 webView_b.loadUrl("javascript:"+callback+"("+JSONObject.quote(res)+",'"+callbackpars+"')"); 
	             			
	             			 Log.i("0709晚上postcallback", postcallback);
	             			 Log.i("0709晚上res", res);
	             			 Log.i("0709晚上postcallbackpars", postcallbackpars);
		        			}
		            	@Override
		            	public void onFailure(int statusCode, Header[] headers,byte[] responseBody,Throwable error){
		            		
		            		// A null responseBody makes new String throw, which is caught, so on
		            		// failure without a body the callback is not called.
		            		try {
		            			String res=new String(responseBody);
		            		    webView_b.loadUrl("javascript:"+callback+"("+JSONObject.quote(res)+",'"+callbackpars+"')"); 
							} catch (Exception e) {
								Log.i("postAgent", "请求");
							}
		            		
		            		Log.i("wva失败", String.valueOf(responseBody));
		            	}
		            	});
					}
		});
	}
	/**
	 * Three-argument form: the page's callback gets only the quoted response. Parameters go into
	 * the query of posturlb, and the form body is filled only when pars lacks "dosaveaddress".
	 */
	@JavascriptInterface
	public void postAgent(final String url, final String pars,
			final String callback) {
		mPostAgentHandler.post(new Runnable() {
			@Override
			public void run() {
				posturlb = url;
				postparsb = pars;
				postcallbackb = callback;
				Log.i("posturlb", posturlb);
				Log.i("postparsb", postparsb);
				Log.i("postcallbackb", postcallbackb);
				if (!postparsb.contains("dosaveaddress")) {
					String[] param = new String[2 * postparsb.split("&").length];
					String[] splitab = postparsb.split("&");
					String[] splitcb = null;
					int mb = 0, nb = 0;
					for (int i = 0; i < splitab.length; i++) {
						Log.i("splitb", splitab[i]);
						// Same pairing rule as the four-argument postAgent: a pair with no = gets
						// an empty value and anything after the first = stays in the value.
						splitcb = (splitab[i].contains("=") ? splitab[i] : splitab[i] + "=").split("=", 2);
						for (int j = 0; j < splitcb.length; j++) {
							Log.i("splitb", splitcb[j]);
							param[mb] = splitcb[j];
							mb++;
						}
						nb = nb + 2;
					}
					// Unlike the four-argument form, url is expected to have no query; pars and
					// every login parameter follow a new ?.
					String UrlB = posturlb + "?" + postparsb + "&passport="
							+ passport_mainactivity + "&millid="
							+ getString(R.string.millid) + "&rfid="
							+ getString(R.string.rfid) + "&version="
							+ getVersion() + "&imei=" + imei;
					RequestParams params = new RequestParams();
					for (int i = 0; i < nb; i += 2) {
						params.put(param[i], param[i + 1]);

					}
					HTTPHelper.post(UrlB, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							resb = new String(responseBody);
							webView_b.loadUrl("javascript:" + callback
									+ "(" + JSONObject.quote(resb) + ")");
							Log.i("spBBBBBB", "成功！！" + resb);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							try {
								String resb = new String(responseBody);
								webView_b.loadUrl("javascript:" + callback
										+ "(" + JSONObject.quote(resb) + ")");
							} catch (Exception e) {
								Log.i("split", "07090709");
							}

						}
					});
				}else{
					String urlE = posturlb + "?" + postparsb + "&passport="
							+ passport_mainactivity + "&millid="
							+ getString(R.string.millid) + "&rfid="
							+ getString(R.string.rfid) + "&version="
							+ getVersion() + "&imei=" + imei;
					Log.i("最终URL", posturlb);
					// For dosaveaddress requests the body is empty and everything travels in the
					// URL.
					HTTPHelper.post(urlE, null, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							resb = new String(responseBody);

							Log.i("wva成功b", resb);
							webView_b.loadUrl("javascript:" + callback
									+ "(" + JSONObject.quote(resb) + ")");

							Log.i("wva成功bb", resb);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Here a null body becomes "", so the callback is still called with an
							// empty string on failure.
							String resb = responseBody == null ? "" : new String(responseBody);
							Log.i("wv失败b", resb);
							webView_b.loadUrl("javascript:" + callback
									+ "(" + JSONObject.quote(resb) + ")");
							Log.i("wva失败", String.valueOf(responseBody));

						}
					});
			    }
			}
		});
	  }
	@JavascriptInterface
	public void forwardResult(final String funcName, final String result) {
		mForwardResultHandler.post(new Runnable() {

			@Override
			public void run() {
				
				Log.i("p1BBBB", funcName);
				Log.i("p2BBBB", result);
				// Calls funcName('result') in the current page, then reloads the starting URL;
				// result sits between single quotes as given.
				webView_b.loadUrl("javascript:" + funcName + "('" + result + "')");
				webView_b.loadUrl(url);

			}
		});
	}
	}
	
}
