/*
 * Hosts a full-screen web page in a WebView and gives it a JavaScript bridge named XYJS through
 * which the page drives native behaviour. onCreate reads the login passport, the push ids and the
 * device IMEI, then loads the title and URL passed in the intent extras. Every bridge call except
 * forwardResult arrives on the WebView's own thread and is posted to a Handler bound to the main
 * thread. From there it rewrites URLs with passport, millid, rfid, version and imei parameters,
 * and it can navigate here or in sibling WebView activities, store and read strings, relay POST
 * requests, or start WeChat or Alipay payment screens. Values go back to the page as javascript:
 * URLs run through escapeJs, and to the calling activity through result codes 1004 and 5004.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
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
import com.teltenex.laundry.push.SharedPreferencesUtils;
import com.teltenex.laundry.utils.HTTPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class WebViewE extends SuperActivity {
	/**
	 * Mutable state shared by the bridge methods. split_new1, split_new2 and split_new2b are
	 * scratch buffers that gotoUrl and gotoChildUrl both build and then null out. Because both
	 * methods run as main-thread Runnables, their builds never interleave.
	 */
	private String url,title,res,pay_callback,pay_orderid,pay_flg,value_get,posturl,postpars,postcallback,postedUrl,postcallbackpars,
	imei,passport_mainactivity,channel_id,user_id,value_MainB,split_new1,split_new2;
	private WebView webView_e;
	private TextView appName_webViewE;
	private SwipeRefreshLayout mSwipeLayoutE;
	/**
	 * These Handlers are created when the activity object is constructed on the main thread, so
	 * each post from a bridge method runs on the UI thread, where WebView and view calls are
	 * allowed.
	 */
	private Handler mGotoUrlHandler = new Handler();
	private Handler mHandler2 = new Handler();
	private Handler mPayHandler = new Handler();
	private Handler mPostAgentHandler = new Handler();
	private Handler mChildUrlHandler = new Handler();
	private Handler mGetKVHandler = new Handler();
	private Handler mTitleHandler = new Handler();
	private Handler mSetKVHandler = new Handler();
	/**
	 * A new instance is created and registered on every WeChat payment request (paytype 1).
	 */
	IWXAPI api;
	
	private String split_new2b=null;
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_web_view_e);
		//透明状态栏和导航栏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// The passport is read once here, and every URL rewrite below appends this cached value. A
		// passport saved to the "pp" preferences later is not seen until the activity is
		// recreated.
		SharedPreferences passportper=getSharedPreferences("pp",MODE_PRIVATE);
		passport_mainactivity=passportper.getString("passport", "");
		user_id =(String) SharedPreferencesUtils.getParam(this, "userId", "");
		channel_id =(String) SharedPreferencesUtils.getParam(this, "channelId", "");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is captured once and sent as the imei parameter on rewritten and posted URLs.
		imei = tm.getDeviceId();
		mSwipeLayoutE = (SwipeRefreshLayout) findViewById(R.id.swipe_containerE);
		mSwipeLayoutE.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
					// Reloads the url field, which holds only the intent's starting URL, not
					// whatever page the user has navigated to since. webView_e and url are read
					// when the gesture fires, after onCreate has assigned both.
					webView_e.loadUrl(url);
			}
			});
		mSwipeLayoutE.setColorScheme(R.color.holo_blue_bright,
						R.color.holo_green_light,
						R.color.holo_orange_light,
						R.color.holo_red_light);
		


		appName_webViewE = (TextView) findViewById(R.id.appName_web_e);
		webView_e = (WebView) findViewById(R.id.webView_e);
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("titleE");
		url = bundle.getString("urlE");
		appName_webViewE.setText(title);
		webView_e.getSettings().setJavaScriptEnabled(true);
		webView_e.getSettings().setBuiltInZoomControls(true);
		//设置WebView可以支持放大和缩小网页操作
		webView_e.getSettings().setSupportZoom(true); 
		webView_e.getSettings().setUseWideViewPort(true);
		webView_e.getSettings().setUseWideViewPort(true);
		webView_e.getSettings().setUseWideViewPort(false);
		webView_e.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView_e.requestFocus();
		webView_e.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Only the last setUseWideViewPort call takes effect, so the wide viewport ends up
		// enabled; the true, true, false calls above are overridden.
		webView_e.getSettings().setUseWideViewPort(true);
		webView_e.requestFocusFromTouch();
		webView_e.getSettings().setLoadWithOverviewMode(true);
		
		webView_e.loadUrl(url);
		
		// Page scripts call the Object_WEBE methods as XYJS.name(...). Only methods marked
		// @JavascriptInterface are reachable.
		webView_e.addJavascriptInterface(new Object_WEBE(), "XYJS");

		webView_e.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

		
				super.onPageFinished(view, url);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself. That happens for any
				// non-http scheme and for links whose host equals HTTPUtils.HOST. For example, a
				// link to some other https host fails both tests and is handed to an external
				// viewer at the next line.
				if(!url.startsWith("http") || HTTPUtils.HOST.equals(Uri.parse(url).getHost())){
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}


		});
		webView_e.setWebChromeClient(new WebChromeClient() {
			
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The refresh spinner doubles as the page-load indicator: it turns on for any
				// progress below 100, including loads started by bridge calls, and turns off only
				// at 100.
				if (newProgress == 100) {
					mSwipeLayoutE.setRefreshing(false);
				} else {
					if (!mSwipeLayoutE.isRefreshing()) {
						mSwipeLayoutE.setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	
	}
	//=======================统计流量====================================================//

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns the app's versionCode, or 0 if the package lookup fails. The result is sent as the
	 * version query parameter.
	 */
	private int getVersion() {
		int versionCode = 0;
		try {
			PackageManager pm=getPackageManager();
			PackageInfo pi=pm.getPackageInfo(
			getPackageName(), 0);
			versionCode= pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If data is null, this equals call throws and the empty catch swallows it. So
		// super.onActivityResult runs only when a result intent came back, and the request codes
		// 1000 and 2000 get no handling of their own.
		try {data.equals(null);

			
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}

		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the whole activity instead of stepping back through the WebView history. The
		// event is still passed on to super afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Bridge object exposed to page JavaScript. Its methods read and write the enclosing
	 * activity's fields and preferences.
	 */
	final class Object_WEBE {
		//设置网页标题
		@JavascriptInterface
		public void setTitle(final String title) {
			mTitleHandler.post(new Runnable() {
					@Override
					public void run() {
						appName_webViewE.setText(title);

						Log.i("wexin", "---------urltitle"+title);
					
					}
			});
		}
		//打开新页面，附加passport等参数
		@JavascriptInterface
		public void gotoUrl(final String url,final String title) {

			mGotoUrlHandler.post(new Runnable() {
					@Override
					public void run() {
						// urlDD is the target URL without its query string. It is compared with
						// the stored urlC and urlB paths below to choose where the page opens.
						String urlD=url;
						String urlDD=urlD;
						if(urlD.contains("?")){
							urlDD=urlD.split("\\?")[0];
						}
						SharedPreferences mySharedPreferences= getSharedPreferences("urlE",MODE_PRIVATE);
						SharedPreferences.Editor editor =mySharedPreferences.edit();
						// Records this screen's last requested path so other screens can compare
						// against it. commit writes synchronously before the lookups below.
						editor.putString("urlE", urlDD);
						editor.putString("activityE", "WebViewE" );
						editor.commit();
						SharedPreferences msharedPreferencesM = getSharedPreferences(
								"urlM", MODE_PRIVATE);
						msharedPreferencesM.getString("urlM", "");
						msharedPreferencesM.getString("activityM", "");
						SharedPreferences msharedPreferencesB = getSharedPreferences(
								"urlB", MODE_PRIVATE);
						String urlBB= msharedPreferencesB.getString("urlB", "");
						msharedPreferencesB.getString("activityB", "");
						SharedPreferences msharedPreferencesC = getSharedPreferences(
								"urlC", MODE_PRIVATE);
						String urlCC= msharedPreferencesC.getString("urlC", "");
						msharedPreferencesC.getString("activityC", "");
						getSharedPreferences("urlD", MODE_PRIVATE);
						msharedPreferencesC.getString("urlD", "");
						msharedPreferencesC.getString("activityD", "");
						System.out.println("---------urltitle是"+url);
						Log.d("wexin", "---------urltitleEEEEE是"+url);
						
						String urll = url;
						Log.i("webViewDDDD0708EEEEE", "---------urlBBBBBBB是"+urll);
						
						// Three ways to build split_new2b. With a query and no passport anywhere,
						// the parameters are appended after &. With a passport, the query is
						// rewritten. With no query, the parameters start a new ?.
						if(urll.contains("?")){
							if(!urll.contains("passport")){
								
								split_new2b =urll+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
								"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
								imei;
							}else{
								String[] split = urll.split("\\?");
								Log.i("url0000000708DD", urll);
								Log.i("split00708DD", split[0]);
								Log.i("split10708DD", split[1]);
								// Each existing parameter whose text contains one of the five
								// names is replaced by a fresh value; names that are absent are
								// not added. The loop below rebuilds the query in reverse, each
								// part prefixed with &. For example, a=1&passport=x becomes
								// ?&passport=P&a=1, where P is the cached passport.
								if(split[1].contains("&")){
									String[] split_and = split[1].split("&");
									for(int i=0;i<split_and.length;i++){
										Log.i("splitDD_0708-->"+i, split_and[i]);
										if(split_and[i].contains("passport")){
											split_and[i]="passport="+passport_mainactivity; 
										}else if(split_and[i].contains("millid")){
											split_and[i]="millid="+getString(R.string.millid); 
										}else if(split_and[i].contains("rfid")){
											split_and[i]="rfid="+getString(R.string.rfid);	 
										}else if(split_and[i].contains("version")){
											split_and[i]="version="+getVersion(); 
										}else if(split_and[i].contains("imei")){
											split_and[i]="imei="+imei; 
										}
									}
									for(int j=0;j<split_and.length;j++){
										if(j==0){
											split_new1="&"+split_and[j];
									
										}else{
											
											split_new1="&"+split_and[j]+split_new1;
										}
									}
								}else{
									// A lone query parameter is kept unless it contains passport,
									// and then all five parameters are appended. Reaching here
									// with a lone non-passport parameter means passport appeared
									// elsewhere in the URL.
									split_new1 =(split[1].contains("passport")?"":split[1]+"&")+"passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
											"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
											imei;
								}
								 split_new2b = split[0]+"?"+split_new1;
								Log.i("split最终：", split_new2b);
							}
						}else{
							split_new2b =urll+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
									"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
									imei;
						}
						
						
						
						System.out.println("---------urltitle"+url);
						Log.d("wexin", "---------urltitle"+url);
						Log.i("urlDD", urlDD);
						Log.i("urlCC", urlCC);
						Log.i("urlBB", urlBB);
					// Routing order matters. A path equal to the stored urlC loads here. The mine
					// page opens a fresh WebViewB and closes the C, D and E screens. A path equal
					// to urlB is handed back to the caller with result code 1004. Anything else
					// also loads here.
					if(urlCC.equals(urlDD)){
						webView_e.loadUrl(split_new2b);
						Log.i("URLDD", "urlDD---->"+split_new2b);
					}else if(urll.contains("washapp.example/user/mine.php")){
											
											if(urll.contains("?")){
												// This branch rebuilds the URL from the raw url
												// argument, not from split_new2b, so existing
												// parameters are kept and the five are appended
												// again.
												String urlBBB=urll+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
														"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
														imei;
												Intent intent = new Intent(WebViewE.this,WebViewB.class);
												Bundle bundle = new Bundle();
												bundle.putString("titleB",title);
												bundle.putString("urlB", urlBBB);
													
												intent.putExtras(bundle);
												// WebViewC.instancec and WebViewD.instanced are
												// static references to those screens. Finishing them
												// together with this one leaves WebViewB as the
												// visible screen.
												WebViewC.instancec.finish();
												WebViewD.instanced.finish();
												startActivity(intent);
												finish();
												Log.i("urlBBB1", urlBBB);
											}else{
												String urlBBB=urll+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
														"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
														imei;
												Intent intent = new Intent(WebViewE.this,WebViewB.class);
												Bundle bundle = new Bundle();
												bundle.putString("titleB",title);
												bundle.putString("urlB", urlBBB);
													
												intent.putExtras(bundle);
												startActivity(intent);
												WebViewC.instancec.finish();
												WebViewD.instanced.finish();
												finish();
												Log.i("urlBBBE2", urlBBB);
											}
						appName_webViewE.setText(title);
						
						Log.i("mine", "个人中心的settitle");
					}else if(urlBB.equals(urlDD)){
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("titleC2", title);
						bundle.putString("urlC2", split_new2b);
							
						intent.putExtras(bundle);
						// The caller receives the rewritten URL and title under urlC2 and titleC2
						// and is expected to act on result code 1004.
						setResult(1004,intent);
						finish();
					split_new1=null;
					split_new2b=null;
					}else{

						webView_e.loadUrl(split_new2b);

					}
					// split_new2b is reset to null at the end of every gotoUrl run, so any later
					// read of it sees null until the next rewrite.
					split_new1=null;
					split_new2b=null;
					}
			});
		}
		//打开子页面，替换url中的passport等参数
		@JavascriptInterface
		public void gotoChildUrl(final String url,final String title) {
			mChildUrlHandler.post(new Runnable() {
				@Override
				public void run() {
									
							Log.i("DD_url", url);
							Log.i("DD_title", title);
							
							// Appending ? and splitting with limit -1 guarantees at least two
							// elements. For example, p gives [p, ""] and p?a=1 gives [p, a=1, ""].
							// So split[1] is always the original query, possibly empty.
							String[] split = (url+"?").split("\\?", -1);
							Log.i("split0", split[0]);
							Log.i("split1", split[1]);
							
							// Same replace-and-reverse rewrite as in gotoUrl. An empty query
							// yields [""], so a URL without parameters becomes p?& and gains no
							// new parameters.
							String[] split_and = split[1].split("&");
							for(int i=0;i<split_and.length;i++){
								Log.i("split", split_and[i]);
								if(split_and[i].contains("passport")){
									split_and[i]="passport="+passport_mainactivity; 
								}else if(split_and[i].contains("millid")){
									split_and[i]="millid="+getString(R.string.millid); 
								}else if(split_and[i].contains("rfid")){
									split_and[i]="rfid="+getString(R.string.rfid);	 
								}else if(split_and[i].contains("version")){
									split_and[i]="version="+getVersion(); 
								}else if(split_and[i].contains("imei")){
									split_and[i]="imei="+imei; 
								}
							}
							for(int j=0;j<split_and.length;j++){
								if(j==0){
									split_new1="&"+split_and[j];
							
								}else{
									
									split_new1="&"+split_and[j]+split_new1;
								}
							}
							
							
							split_new2 = split[0]+"?"+split_new1;
							Log.i("split终：", split_new2);
							
							
							Intent intent = new Intent();
							intent.setClass(WebViewE.this, WebViewA.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("title", title);
							bundle.putString("url", split_new2);
							intent.putExtras(bundle);
							// Request code 1000 opens the child page in WebViewA. onActivityResult
							// only forwards it to super.
							startActivityForResult(intent, 1000);
							split_new1=null;
							split_new2=null;
				}
		});
		}
		//将键值保存到本地
		@JavascriptInterface
		public void setKV( final String key, final String value) {
			mSetKVHandler.post(new Runnable() {

				public void run() {
					// value_get keeps the last value written. The pair is stored in the key_B
					// preferences, which getKV reads.
					value_get = value;
					SharedPreferences mSharedPreferences= getSharedPreferences("key_B",MODE_PRIVATE);
					SharedPreferences.Editor editor =mSharedPreferences.edit();
					editor.putString(key, value);
					editor.commit();

				}
			});

		}

		//读取本地保存的键值，通过callback返回
		@JavascriptInterface
		public void getKV( final String key, final String callback) {

			mGetKVHandler.post(new Runnable() {
				public void run() {
					SharedPreferences sharedPreferences= getSharedPreferences("key_B",MODE_PRIVATE);
					// A missing key yields an empty string. The value is then sent twice: to the
					// page-supplied callback and to the fixed _phone_aftergetKV function.
					value_MainB=sharedPreferences.getString(key, "");
					Log.i("callDD_key", key);
					Log.i("callDD_D", callback);
					Log.i("callDD_v", value_MainB);
					webView_e.loadUrl("javascript:"+callback+"('"+escapeJs(value_MainB)+"')");
					webView_e.loadUrl("javascript:_phone_aftergetKV(\""+escapeJs(value_MainB)+"\")");
				}
			});
		}
		// 将pars参数post到url，结果通过callback返回
		@JavascriptInterface
		public void postAgent(final String url, final String pars, final String callback) {

			mPostAgentHandler.post(new Runnable() {
				public void run() {
					// Only requests to HTTPUtils.HOST are relayed. For any other host the call
					// returns without ever invoking the callback.
					if(!HTTPUtils.HOST.equals(Uri.parse(url).getHost())){
						return;
					}
					posturl=url;
					postpars=pars;
					postcallback=callback;
					Log.i("posturl", posturl);
					Log.i("postpars",postpars );
					Log.i("postcallback",postcallback );
					// Without dosaveaddress in pars, each key=value piece becomes a form field.
					// With it, pars is appended to the URL query unchanged and the post has no
					// form body.
					if(!postpars.contains("dosaveaddress")){
					String[] param = new String[postpars.split("&").length*2];
					int index=0;
					int isize=0;
					String[] split = postpars.split("&");
					for(int k = 0;k < split.length;k ++){
						Log.i("split",split[k]);
						// A piece without = gets one appended, and the limit of 2 keeps the empty
						// trailing value and any later = signs. For example, a=1&b&t=x=y fills
						// param with a, 1, b, "", t, x=y, and isize ends at 6.
						String[]  pair= (split[k].contains("=")?split[k]:split[k]+"=").split("=", 2);
						for(int c = 0;c < pair.length;c ++){
							Log.i("split",pair[c]);
							param[index++]=pair[c];
						}
						isize+=2;

					}
					// The five identifying parameters go in the query string, while the page's own
					// parameters go in the form body built below.
					String Url = posturl+"?passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
							"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
							imei;
					

					RequestParams params = new RequestParams();
					postedUrl=Url;
					
					for(int m=0;m<isize;m+=2){
						params.put(param[m], param[m+1]);
						
					}    
					HTTPHelper.post(Url, params,
							new AsyncHttpResponseHandler() {
								

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									res = new String(arg2);
									
									Log.i("最222EEEEE22URL", postedUrl);
									
									webView_e.loadUrl("javascript:"+callback+"('"+escapeJs(res)+"')");
									Log.i("payEES", res);
								}
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Log.i("payEEF", String.valueOf(res));
									try {
										// With no response body, the page gets a JSON object whose
										// ret is fail and whose tip is the exception text.
										// Otherwise it gets the server's error body. Both go
										// through the same callback as success.
										String res = arg2 == null ? new JSONObject().put("ret", "fail").put("tip", String.valueOf(arg3)).toString() : new String(arg2);
										webView_e.loadUrl("javascript:"+callback+"('"+escapeJs(res)+"')");
									} catch (Exception e) {
										Log.i("postAgentwrong", e.toString());
									}
									
								}
							});
				}else{  //参数直接拼接在url上
					
					// The page's pars come first, then the five parameters, all as URL query text
					// with no form body.
					String Url = posturl+"?"+pars+"&passport="+passport_mainactivity+"&millid="+getString(R.string.millid)+
							"&rfid="+getString(R.string.rfid)+"&version="+getVersion()+"&imei="+
							imei;
					
					Log.i("最终1EEEEE1URL", Url);
					HTTPHelper.post(Url, null,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									res = new String(arg2);
									Log.i("1wva成功", res);
									
									webView_e.loadUrl("javascript:"+callback+"('"+escapeJs(res)+"')");
								}
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									try {
										String res = arg2 == null ? new JSONObject().put("ret", "fail").put("tip", String.valueOf(arg3)).toString() : new String(arg2);
										webView_e.loadUrl("javascript:"+callback+"('"+escapeJs(res)+"')");
										// This log runs after the callback. When arg2 is null it
										// throws inside the try, and the catch logs the exception
										// instead.
										Log.i("Ewva失败", arg2.toString());
									} catch (Exception e) {
										Log.i("Ewva失败", e.toString());
									}
									
								}
							});
				}}});
		}
		//保存两个结果值后返回上一页
		@JavascriptInterface
		public void forwardResult(String eea,final String eeb) {

			Log.i("eyhq1", eea);
			Log.i("eyhq2", eeb);
			SharedPreferences msharedPreferencesyhq = getSharedPreferences("youhuiquande", MODE_PRIVATE);
			SharedPreferences.Editor editor=msharedPreferencesyhq.edit();
			editor.putString("ep1", eea);
			editor.putString("ep2", eeb);
			Log.i("eyhq1", eea);
			Log.i("eyhq2", eeb);
			editor.commit();
			
			
			Intent intent = new Intent();
			intent.setClass(WebViewE.this, WebViewD.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("titleE2", title);
			bundle.putString("urlE2", split_new2b);
			intent.putExtras(bundle);
			// Result code 5004 carries the title and the current split_new2b under titleE2 and
			// urlE2. After any gotoUrl run that field is null.
			setResult(5004, intent);
			finish();
			
			
		}
		//发起支付，paytype为1时微信支付，为2时支付宝支付
		@JavascriptInterface
		public void gotoEPay(final String orderid, final String paytype, final String paystr,final String callback) {
			mPayHandler.post(new Runnable() {
				public void run() {
					// The callback and order id are kept in fields; this method does not call the
					// page back itself.
					pay_callback=callback;
					
					pay_orderid=orderid;
					Log.i("orderid", orderid);
					Log.i("paytype", paytype);
					Log.i("paystr", paystr);
					Log.i("_phone_afterBetPay", pay_callback);
					
					// Any paytype other than 1 or 2 does nothing. Type 1 needs the WeChat app
					// installed and starts OPay with paystr under reswx.
					if (paytype.equals("1")) {
						api = WXAPIFactory.createWXAPI(WebViewE.this, 
								"YOUR_WECHAT_APP_ID", true);
						api.registerApp("YOUR_WECHAT_APP_ID");
						if (!api.isWXAppInstalled()) {
							Toast.makeText(WebViewE.this, "请安装微信手机版", Toast.LENGTH_LONG)
									.show();
						} else {
							Intent intent = new Intent(WebViewE.this,
									OPay.class);

							Bundle bundle = new Bundle();
							bundle.putString("reswx", paystr);
							intent.putExtras(bundle);

							startActivity(intent);
						
						}

					} else if (paytype.equals("2")) {
						Intent intent = new Intent(WebViewE.this,
								PayDemoActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("PayInfo", paystr);
						intent.putExtras(bundle);
						// Type 2 passes paystr to PayDemoActivity under PayInfo with request code
						// 2000. Its result reaches onActivityResult, which only forwards it to
						// super.
						startActivityForResult(intent, 2000);

					}
				}
			});

		}
		
		}
}
