/*
 * Hosts one web page in a WebView and exposes a Java bridge named XYJS that the page calls for
 * titles, navigation, key-value storage, proxied form posts, coupon results and payments. Bridge
 * calls are posted to Handlers created with the activity, so their work runs on the main thread.
 * Navigation appends the stored passport, millid, rfid, app version and IMEI to target URLs. It
 * then either reloads here, returns a 1004 result for WebViewC, or opens WebViewA or WebViewE.
 * Results of payment (2000) and of WebViewE (5004) come back through onActivityResult, which calls
 * JavaScript callback names the page supplied earlier and the activity kept in fields or
 * preferences.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.teltenex.laundry.push.SharedPreferencesUtils;
import com.teltenex.laundry.utils.HTTPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class WebViewD extends SuperActivity{
	private String url;
	private String title;
	private String res;
	private WebView webView_d;
	/**
	 * Set in onCreate to the latest created instance, so other code can reach this activity
	 * statically.
	 */
	public static WebViewD instanced =null;
	private TextView appName_webViewD;
	IWXAPI api;
	/**
	 * pay_orderid and pay_callback are filled by gotoEPay and read later in onActivityResult for
	 * request 2000, so gotoEPay must run first.
	 */
	private String pay_orderid;
	private String pay_callback;
	private String value_MainB,value_get;
	private String pay_flg;
	private String posturl;
	private String postpars;
	private String postcallback;
    /**
     * split_new1 and split_new2b are scratch strings shared by gotoUrl and forwardResult; gotoUrl
     * nulls them at the end of each call.
     */
    private String split_new1; 
    private String split_new2; 
	
	/**
	 * Each Handler is created with the activity on the main thread, so posting to it moves bridge
	 * work off the WebView's JavaScript thread.
	 */
	private Handler mGotoUrlHandler = new Handler();
	private Handler mHandler2 = new Handler();
	private Handler mPayHandler = new Handler();
	private Handler mPostAgentHandler = new Handler();
	private Handler mChildUrlHandler = new Handler();
	private Handler mGetKVHandler = new Handler();
	private Handler mSetKVHandler = new Handler();
	private Handler mTitleHandler = new Handler();
	private SwipeRefreshLayout mSwipeLayoutD;
	private String user_id;
	private String channel_id;
	
	private String passport_mainactivity;
	/**
	 * Device IMEI read once in onCreate and appended to every URL this class builds.
	 */
	private String imei;
	private String split_new2b;
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view_d);
		instanced =this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// Passport comes from the "pp" preferences file and is empty if it was never stored.
		SharedPreferences sp=getSharedPreferences("pp", android.content.Context.MODE_PRIVATE);
		passport_mainactivity =sp.getString("passport","");
		user_id= (String) SharedPreferencesUtils.getParam(WebViewD.this, "userId", "");
		channel_id= (String) SharedPreferencesUtils.getParam(WebViewD.this, "channelId", "");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();

		//刷新
		mSwipeLayoutD = (SwipeRefreshLayout) findViewById(R.id.swipe_containerD);
		mSwipeLayoutD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
		    	// Pull-to-refresh reloads the URL from the launching intent, not the page
		    	// currently shown.
		    	webView_d.loadUrl(url);
			}
		});

        mSwipeLayoutD.setColorScheme(R.color.holo_blue_bright, 
				R.color.holo_green_light, 
				R.color.holo_orange_light, 
				R.color.holo_red_light);

		appName_webViewD = (TextView) findViewById(R.id.appName_web_d);
		webView_d = (WebView) findViewById(R.id.webView_d);
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry titleD and urlD extras; getExtras() is used without a
		// null check.
		title = bundle.getString("titleD");
		url = bundle.getString("urlD");
		appName_webViewD.setText(title);
		webView_d.getSettings().setJavaScriptEnabled(true);
		// 设置出现缩放工具
		webView_d.getSettings().setBuiltInZoomControls(true);
		webView_d.getSettings().setSupportZoom(true); 

		webView_d.getSettings().setUseWideViewPort(true);  
		//自适应屏幕  
		webView_d.getSettings().setUseWideViewPort(true);  
		webView_d.getSettings().setUseWideViewPort(false);  

		webView_d.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		webView_d.requestFocus();  
		webView_d.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);  
		// setUseWideViewPort is called several times above; this last call decides, so the wide
		// viewport ends up enabled.
		webView_d.getSettings().setUseWideViewPort(true);  
		webView_d.requestFocusFromTouch();  
		//自适应屏幕 
		webView_d.getSettings().setLoadWithOverviewMode(true);
		webView_d.loadUrl(url);
		// The page reaches the bridge methods below as window.XYJS.
		webView_d.addJavascriptInterface(new Object_WEBD(), "XYJS");
		webView_d.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-http schemes and links to HTTPUtils.HOST stay in this WebView; any other
				// http(s) link is handed to an external viewer and the WebView load is cancelled.
				if(!url.startsWith("http") || HTTPUtils.HOST.equals(Uri.parse(url).getHost())){
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});

		webView_d.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//刷新加载么么圈
				if( newProgress == 100){
					mSwipeLayoutD.setRefreshing(false);
				}else{
					if (!mSwipeLayoutD.isRefreshing()) {
						mSwipeLayoutD.setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns the app's versionCode, or 0 if the package lookup fails.
	 */
	private int getVersion() {
		int versionCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2000 is the payment screen started by gotoEPay for type "2"; its "flg" extra is
		// passed with the saved order id to the page's callback, e.g. cb('123','1').
		if(requestCode==2000 && data!=null){
			pay_flg=data.getExtras().getString("flg");
			Log.i("pay_callback", pay_callback);
			Log.i("pay_orderid", pay_orderid);
			Log.i("pay_flg", pay_flg);

			webView_d.loadUrl("javascript:"+pay_callback+"('"+pay_orderid+"','"+pay_flg+"')");
			Log.i("pay_callback", pay_callback);
			Log.i("pay_orderid", pay_orderid);
			Log.i("pay_flg", pay_flg);
			Log.i("pay_callback", pay_callback);
			Log.i("pay_orderid", pay_orderid);
			Log.i("pay_flg", pay_flg);

		}else if(requestCode == 5004) {

			Log.i("hh","好好");

			// Request 5004 is WebViewE; the callback name and argument are read from the
			// "youhuiquande" preferences under ep1 and ep2, and the call is made as pp1("pp2").
			SharedPreferences sharedPreferences =getSharedPreferences("youhuiquande",MODE_PRIVATE);
			String pp1 = sharedPreferences.getString("ep1","");
			String pp2 =sharedPreferences.getString("ep2","");
			Log.i("hhp1",pp1);
			Log.i("hhp2",pp2);

			webView_d.loadUrl("javascript:"+pp1+"(\""+pp2+"\")");

			if(data!=null){

				Log.i("data是",data.toString());

				Bundle b3 = data.getExtras();
				b3.getString("titleE2");
				// If WebViewE returned data, its urlE2 extra replaces the current page after the
				// callback call.
				String str2c2 = b3.getString("urlE2");

				webView_d.loadUrl(str2c2);

				Log.i("0830DDD","重新加载页面");

			}else{

				Log.i("hh","好好");
			}
		}

		// The super call sits inside a try whose exceptions are swallowed, so a failure here does
		// not reach the caller.
		try{
			if(data.equals(null)){
				;
			}else{
				;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception ex){
		}
	}



	/**
	 * Bridge object registered as XYJS; its annotated methods are callable from page JavaScript.
	 */
	final class Object_WEBD {
		@JavascriptInterface
		public void setTitle(final String title) {
			// Title text is set on the main thread through the Handler because bridge calls arrive
			// on another thread.
			mTitleHandler.post(new Runnable() {
				public void run() {
					appName_webViewD.setText(title);
					Log.i("wexinD", "---------urltitle"+title);
				}
			});
		}

		@JavascriptInterface
		public void gotoUrl(final String url, final String title) {

			mGotoUrlHandler.post(new Runnable() {
				public void run() {
					String urlD = url;
					String urlDD = null;
					// urlDD is the target without its query string; it is saved as this screen's
					// URL and compared with the saved urlB and urlC to choose the route.
					if(urlD.contains("?")){
						String[] split = urlD.split("\\?");
						urlDD= split[0];
					}else{
						urlDD = url;
					}
					SharedPreferences mySharedPreferences= getSharedPreferences("urlD", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();

					editor.putString("urlD", urlDD);
					editor.putString("activityD","WebViewD");
					editor.commit();

					SharedPreferences sharedPreferencesM =getSharedPreferences("urlM",MODE_PRIVATE); 
					sharedPreferencesM.getString("urlM","");
					sharedPreferencesM.getString("activityM","");


					SharedPreferences sharedPreferencesB =getSharedPreferences("urlB",MODE_PRIVATE); 
					String urlBB = sharedPreferencesB.getString("urlB","");
					sharedPreferencesB.getString("activityB","");

					SharedPreferences sharedPreferencesC =getSharedPreferences("urlC",MODE_PRIVATE); 
					String urlCC = sharedPreferencesC.getString("urlC","");
					sharedPreferencesC.getString("activityC","");

					System.out.println("---------urltitle是"+url);
					Log.d("wexin", "---------urltitleDDDDD是"+url);
					String urll = url;

					Log.i("webViewDDDD0708DDDD", "---------urlDDDDDD是"+urll);

					// Builds split_new2b by adding the session parameters. Without "?", they are
					// appended as a new query. With "?" but no "passport", they are appended with
					// "&". With "passport", existing keys are rewritten.
					if(urll.contains("?")){
						if(urll.contains("passport")){

							String[] split = urll.split("\\?");
							
							Log.i("url0000000708DD", urll);
							Log.i("split00708DD",split[0]);
							Log.i("split10708DD", split[1]);

							// Each parameter whose text contains passport, millid, rfid, version
							// or imei is replaced by the current value; others are kept.
							if(split[1].contains("&")){
								String param1 = split[1];
								String[] split2 = param1.split("&");
								for(int i= 0;i<split2.length;i++){
									Log.i("splitDD_0708-->"+i, split2[i]);
									if(split2[i].contains("passport")){
										split2[i] ="passport="+passport_mainactivity;
									}else if (split2[i].contains("millid")){
										split2[i] ="millid="+getString(R.string.millid);
									}else  if (split2[i].contains("rfid")){
										split2[i] ="rfid="+getString(R.string.rfid);
									}else  if (split2[i].contains("version")){
										split2[i] ="version="+getVersion();
									}else if (split2[i].contains("imei")){
										split2[i] ="imei="+imei;
									}
								}
								//split_new1
								for(int i= 0;i<split2.length;i++){
									if(i==0){
										split_new1 = "&"+split2[i];
									}else{
										split_new1 = "&"+split2[i]+split_new1;
									}  
								}
							}else{
								//passport等拼接到param1里面（param1就是passport时换掉它）
								String param1 = split[1].contains("passport")?"":split[1]+"&";
								param1 +=("passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei);

								split_new1 = param1;
							}

							split_new2b = split[0]+"?"+split_new1;
							Log.i("split最终：", split_new2b);

						}else{
							split_new2b = urll+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
						}

					}else{
						//肯定没有参数
						split_new2b = urll+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
					}


					System.out.println("---------urltitle"+url);
					Log.d("wexin", "---------urltitle"+url);
					Log.i("urlDD", urlDD);
					Log.i("urlCC", urlCC);
					Log.i("urlBB", urlBB);

					// Target matches the URL saved as urlC, so the page is loaded in this WebView.
					if(urlCC.equals(urlDD)) {
						webView_d.loadUrl(split_new2b);
						Log.i("URLDD", "urlDD---->"+split_new2b);


					}else if(urlBB.equals(urlDD)){

						if(urll.contains("&carts=")){
							// For cart URLs only rfid, version and imei are appended to the
							// original URL, keeping the page's own passport and millid.
							split_new2b =urll+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
							Log.i("D->B1", split_new2b);
							Intent intent =new Intent();  
							intent.setClass(WebViewD.this, WebViewC.class);  
							Bundle b =new Bundle();  
							b.putString("titleC2", title);  
							b.putString("urlC2", split_new2b);   
							intent.putExtras(b);  
							setResult(1004, intent);
							WebViewD.this.finish();

							split_new1 =null;
							split_new2b =null;

						}else{
							Log.i("D->B2", split_new2b);
							Intent intent =new Intent();  
							intent.setClass(WebViewD.this, WebViewC.class);  
							Bundle b =new Bundle();  
							b.putString("titleC2", title);  
							b.putString("urlC2", split_new2b);   
							intent.putExtras(b);  
							setResult(1004, intent);
							WebViewD.this.finish();

							split_new1 =null;
							split_new2b =null;
						}

					}else if(urll.contains("user/mine")){

						if(urll.contains("?")){
							String	urlBBB = urll+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;

							Intent intent =new Intent();  
							intent.setClass(WebViewD.this, WebViewC.class);  
							Bundle b =new Bundle();  
							b.putString("titleC2", title);  
							b.putString("urlC2", urlBBB);   
							intent.putExtras(b);  
							setResult(1004, intent);
							WebViewB.instanceb.finish();
							WebViewD.this.finish();
							Log.i("urlBBB1",urlBBB);

						}else{
							String	urlBBB = urll+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;

							Intent intent =new Intent();  
							intent.setClass(WebViewD.this, WebViewC.class);  
							Bundle b =new Bundle();  
							b.putString("titleC2", title);  
							b.putString("urlC2", urlBBB);  
							intent.putExtras(b);  
							setResult(1004, intent);
							WebViewB.instanceb.finish();
							WebViewD.this.finish();
							Log.i("urlBBBD2",urlBBB);

						}
						appName_webViewD.setText(title);
						Log.i("mine", "个人中心的settitle");

					}else if(urll.contains("user/orderpaysucc")){
						
						if(urll.contains("?")){
							split_new2b = urll+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
						}else{
							split_new2b = urll+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
						}
						Log.i("D->E", split_new2b);


						Intent intent =new Intent();  
						intent.setClass(WebViewD.this, WebViewE.class);  
						Bundle b =new Bundle();  
						b.putString("titleE", title);  
						b.putString("urlE", split_new2b);   
						intent.putExtras(b);  
						startActivityForResult(intent,5004);
						WebViewD.this.finish();

					}else{
						{
							if(urll.contains("?")){
								split_new2b = urll+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
							}else{
								split_new2b = urll+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
							}
							Log.i("D->E", split_new2b);


							Intent intent =new Intent();  
							intent.setClass(WebViewD.this, WebViewE.class);  
							Bundle b =new Bundle();  
							b.putString("titleE", title);  
							b.putString("urlE", split_new2b);   
							intent.putExtras(b);  
							startActivityForResult(intent,5004);
						}

					}

					// Scratch strings are cleared so the next call starts from null.
					split_new1 =null;
					split_new2b =null;
				}
			});

		}
		@JavascriptInterface
		public void gotoChildUrl(final String url, final String title) {

			mChildUrlHandler.post(new Runnable() {
				public void run() {
					Log.i("DD_url",url);
					Log.i("DD_title",title);
					// Appending "?" before splitting with limit -1 guarantees split[1] exists. "p"
					// gives ["p", ""], so the query is built from one empty part and the result is
					// "p?&". "p?a=1" gives ["p", "a=1", ""].
					String[] split = (url+"?").split("\\?", -1);
					Log.i("split0",split[0]);
					Log.i("split1", split[1]);
					String param1 = split[1];
					String[] split2 = param1.split("&");

					for(int i= 0;i<split2.length;i++){
						Log.i("split", split2[i]);
						if(split2[i].contains("passport")){
							split2[i] ="passport="+passport_mainactivity;
						}else if (split2[i].contains("millid")){
							split2[i] ="millid="+getString(R.string.millid);
						}else  if (split2[i].contains("rfid")){
							split2[i] ="rfid="+getString(R.string.rfid);
						}else  if (split2[i].contains("version")){
							split2[i] ="version="+getVersion();
						}else if (split2[i].contains("imei")){
							split2[i] ="imei="+imei;
						}
					}
					//split_new1
					for(int i= 0;i<split2.length;i++){
						if(i==0){
							split_new1 = "&"+split2[i];
						}else{
							split_new1 = "&"+split2[i]+split_new1;
						}  
					}

					split_new2 = split[0]+"?"+split_new1;
					Log.i("split终：", split_new2);
					Intent intent =new Intent();  
					intent.setClass(WebViewD.this, WebViewA.class);  
					Bundle b =new Bundle();  
					b.putString("title", title);  
					b.putString("url", split_new2);   
					intent.putExtras(b);  
					// The rebuilt URL opens in WebViewA under request 1000, which onActivityResult
					// does not handle specially.
					startActivityForResult(intent, 1000);
					split_new1 =null;
					split_new2 =null;

				}
			});

		}

		//js存数据到本地
		@JavascriptInterface
		public void setKV(final String key, final String value) {
			// Values go to the "key_B" preferences file, where getKV reads them back.
			mSetKVHandler.post(new Runnable() {
				public void run() {

					value_get = value;

					SharedPreferences mSharedPreferences= getSharedPreferences("key_B", Activity.MODE_PRIVATE);

					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(key, value);
					editor.commit();
				}
			});

		}

		//js从 本地 来取
		@JavascriptInterface
		public void getKV(final String key, final String callback) {
			mGetKVHandler.post(new Runnable() {
				public void run() {
					//每次进来时候，从本地读。
					SharedPreferences sharedPreferencesMain =getSharedPreferences("key_B",MODE_PRIVATE); 
					// A missing key yields an empty string, so callbacks always receive a string.
					value_MainB     = sharedPreferencesMain.getString(key,"");

					Log.i("callDD_key", key);
					Log.i("callDD_D", callback);
					Log.i("callDD_v", value_MainB);
					// The value is quoted with JSONObject.quote so it becomes a valid JavaScript
					// string literal. The same value is then also passed to _phone_aftergetKV.
					webView_d.loadUrl("javascript:"+callback+"("+JSONObject.quote(value_MainB)+")");
					webView_d.loadUrl("javascript:_phone_aftergetKV("+JSONObject.quote(value_MainB)+")");
				}
			});

		}

		// 拼装表单参数并提交，结果回调给js
		@JavascriptInterface
		public void postAgent(final String url, final String pars , final String callback ) {
			mPostAgentHandler.post(new Runnable() {
				public void run() {
					// Posts are proxied only to HTTPUtils.HOST; any other host returns silently
					// without calling the callback.
					if(!HTTPUtils.HOST.equals(Uri.parse(url).getHost())){
						return;
					}
					posturl = url;
					postpars =pars;
					postcallback = callback;
					Log.i("posturl", posturl);
					Log.i("postpars", postpars);
					Log.i("postcallback", postcallback);

					int n =0;
					// Each "&"-separated field adds a key and a value to param. A field without
					// "=" gets an empty value, and split limit 2 keeps "=" inside values. Example:
					// "a=1&b&k=x=y" gives [a, 1, b, "", k, x=y] and n = 6.
					String[] param = new String[postpars.split("&").length*2];
					int mm =0;
					String[] split = postpars.split("&");
					for(int i= 0;i<split.length;i++){
						Log.i("split", split[i]);
						String[] split2 = (split[i].contains("=")?split[i]:split[i]+"=").split("=", 2);

						for(int j= 0;j<split2.length;j++){
							Log.i("split", split2[j]);

							param[mm] =split2[j];
							mm++;
						}
						n +=2;

					}

					// The session parameters always go in the query, joined with "?", while the
					// page's fields go in the form body.
					String Url = posturl+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+imei;
					RequestParams params = new RequestParams();
					for(int i=0;i<n;i+=2){

						params.put(param[i], param[i+1]);
					}

					HTTPHelper.post(Url, params,  new AsyncHttpResponseHandler() {  

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
							res  =  new String(responseBody);
							// The raw response body is passed to the callback as one quoted
							// string.
							webView_d.loadUrl("javascript:"+callback+"("+JSONObject.quote(res)+")");
							Log.i("payDDS", res);

						}  

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
							String res2;
							try {
								// Without a response body, the callback gets a JSON string with
								// ret "fail" and the error text in tip; otherwise it gets the body
								// as a string.
								res2 = responseBody == null ? new JSONObject().put("ret", "fail").put("tip", String.valueOf(error)).toString() : new String(responseBody);
								webView_d.loadUrl("javascript:"+callback+"("+JSONObject.quote(res2)+")");
							}catch(Exception e) {
								Log.i("payDDF", e.toString());
							}


						}  
					});  

				}
			});

		}    


		//优惠券回调。
		@JavascriptInterface
		public void forwardResult(String p1, String p2) {

			// Runs directly on the bridge's calling thread, without a Handler, unlike the other
			// methods.
			Log.i("dyhq1", p1);
			Log.i("dyhq2",p2);



			// Saves the coupon pair in "youhuiquand" under p1 and p2, then returns result 1004
			// carrying the current split_new2b and finishes.
			SharedPreferences msharedPreferences = getSharedPreferences("youhuiquand",MODE_PRIVATE);
			SharedPreferences.Editor editor  = msharedPreferences.edit();
			editor.putString("p1",p1);
			editor.putString("p2",p2);
			Log.i("dyhq1",p1);
			Log.i("dyhq2",p2);
			editor.commit();

			Intent intent =new Intent();  
			intent.setClass(WebViewD.this, WebViewC.class);  
			Bundle b =new Bundle();  
			b.putString("titleC2", title);  
			b.putString("urlC2", split_new2b);   
			intent.putExtras(b);  
			setResult(1004, intent);
			WebViewD.this.finish();
		}

		//支付接口函数，由js调用。
		@JavascriptInterface
		public void gotoEPay(final String orderid, final String paytype, final String paystr ,final String _phone_afterBetPay) {
			mPayHandler.post(new Runnable() {
				public void run() { 

					// Callback name and order id are kept in fields for onActivityResult and also
					// saved in the "pay" preferences with the pay type.
					pay_callback = _phone_afterBetPay;
					pay_orderid=orderid;

					//保存支付信息
					SharedPreferences mySharedPreferences= getSharedPreferences("pay", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();

					editor.putString("pay_callback", pay_callback);
					editor.putString("pay_orderid", pay_orderid);
					editor.putString("pay_paytype", paytype);
					editor.commit();

					//paytype 1.微信       2.支付宝


					Log.i("orderid", orderid);  
					Log.i("paytype", paytype);  
					Log.i("paystr", paystr);  
					Log.i("_phone_afterBetPay", _phone_afterBetPay);  


					// Type "1" opens OPay with the payment string only when the WeChat app is
					// installed, otherwise shows a toast. It does not wait for a result here.
					if (paytype.equals("1")) {
						api =  WXAPIFactory.createWXAPI(WebViewD.this, "YOUR_WX_APP_ID", true);

						//API注册
						api.registerApp("YOUR_WX_APP_ID");

						if(!api.isWXAppInstalled()){
							Toast.makeText(WebViewD.this, "请安装微信手机版",Toast.LENGTH_LONG).show();
						}
						else {       
							Intent intent = new Intent(WebViewD.this, OPay.class);
							Bundle b =new Bundle();
							b.putString("reswx", paystr);

							intent.putExtras(b);
							startActivity(intent);
						}
					}
					else if (paytype.equals("2")) {
						Intent intent = new Intent(WebViewD.this, PayDemoActivity.class);
						Bundle b =new Bundle();
						b.putString("PayInfo",paystr);
						intent.putExtras(b);
						startActivityForResult(intent, 2000);
					}

				} 

			});

		}

	}

}
