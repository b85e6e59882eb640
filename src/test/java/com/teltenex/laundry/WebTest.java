package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.teltenex.laundry.log.ForgotPassword;
import com.teltenex.laundry.log.NoLog;
import com.teltenex.laundry.log.Registere;
import com.teltenex.laundry.server.Store;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The WebView screens: the test plays the page, calling the XYJS bridge as the page would. */
public class WebTest extends ServerBase {
	private static final String S = "http://127.0.0.1:8765";
	private static final String ADDR = S + "/user/useraddress.php";

	@Before
	public void noWeChat() {
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.lastRequest = null;
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A user whose passport the app holds in prefs pp, as after a login. */
	private static Store.User loggedIn() {
		Store.User u = store().addUser("13800000001", "secret1");
		u.passport = "PP" + u.id;
		prefs("pp").edit().putString("passport", u.passport).commit();
		return u;
	}

	private static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static WebViewB startB(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewB.class);
		i.putExtra("titleB", "洗衣管家").putExtra("urlB", url);
		return Robolectric.buildActivity(WebViewB.class, i).setup().get();
	}

	private static <T extends Activity> T build(Class<T> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	private static Object js(Activity a, int id) {
		return shadowOf(web(a, id)).getJavascriptInterface("XYJS");
	}

	private static String last(Activity a, int id) {
		return shadowOf(web(a, id)).getLastLoadedUrl();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static IntentForResult startedForResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The server reply that a javascript:callback("reply"...) hands the page, the tail cut off. */
	private static JSONObject reply(String js, int tail) throws Exception {
		String arg = js.substring(js.indexOf('(') + 1, js.length() - tail);
		return new JSONObject((String) new JSONTokener(arg).nextValue());
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Settles until the app has answered (a first call may reach the server only after a settle). */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			settle();
		}
	}

	/** Clicks and returns the message of the dialog that the click (or its server reply) shows. */
	private static String clickForDialog(Activity a, int id) throws InterruptedException {
		final int shown = ShadowDialog.getShownDialogs().size();
		a.findViewById(id).performClick();
		until(() -> ShadowDialog.getShownDialogs().size() > shown);
		return dialog();
	}

	@Test
	public void w1_pageBAnswersItsBridge() throws Exception {
		Store.User u = loggedIn();
		WebViewB b = startB(S + "/user/index.htm");
		assertEquals("洗衣管家", text(b, R.id.appName_web_b));
		assertEquals(S + "/user/index.htm", last(b, R.id.webView_b));
		WebViewB.Object_WEBB page = (WebViewB.Object_WEBB) js(b, R.id.webView_b);

		page.setTitle("我的地址");
		page.setKV("city", "北京");
		page.getKV("city", "showCity");
		settle();
		assertEquals("我的地址", text(b, R.id.appName_web_b));
		assertEquals("javascript:showCity('北京')", last(b, R.id.webView_b));

		page.postAgent(ADDR, "act=dosaveaddress&address=长安街1号", "saved", "p");
		until(() -> last(b, R.id.webView_b).startsWith("javascript:saved"));
		assertEquals("长安街1号", u.address);
		String reply = last(b, R.id.webView_b);
		assertTrue(reply, reply.startsWith("javascript:saved(\"{") && reply.endsWith("}\",'p')"));
		assertEquals("长安街1号", reply(reply, 5).getString("address"));

		page.changeuser("PP-NEW");
		page.doUserShare("1", "t", "w", "pic", "http://127.0.0.1:8765/share");
		settle();
		assertEquals("PP-NEW", prefs("pp").getString("passport", ""));
		Intent sms = started(b);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("下载地址"));
		page.doUserShare("2", "标题", "文字", "pic", S + "/share");
		settle();
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
		assertEquals("标题", share.message.title);
		page.doUserShare("3", "标题", "文字", "pic", S + "/share");
		settle();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);

		page.gotoEPay("o1", "1", "cGF5", "paid");
		settle();
		assertEquals("请安装微信手机版", ShadowToast.getTextOfLatestToast());
		assertNull(started(b));
		WXAPIFactory.setWXAppInstalled(true);
		page.gotoEPay("o1", "1", "cGF5", "paid");
		settle();
		assertEquals("cGF5", started(b).getStringExtra("reswx"));
		page.gotoEPay("o1", "2", "alipay-order", "paid");
		settle();
		assertEquals("alipay-order", build(PayDemoActivity.class, started(b)).getIntent().getStringExtra("PayInfo"));

		page.logout();
		settle();
		NoLog login = build(NoLog.class, started(b));
		assertTrue(b.isFinishing());
		assertEquals("", prefs("pp").getString("passport", "x"));
		assertTrue(login.findViewById(R.id.login_login).isShown());
	}

	@Test
	public void w2_pageCBetweenBAndD() throws Exception {
		Store.User u = loggedIn();
		WebViewB b = startB(S + "/user/index.htm");
		((WebViewB.Object_WEBB) js(b, R.id.webView_b)).gotoUrl(S + "/user/washlist.htm", "洗衣清单");
		settle();
		IntentForResult toC = startedForResult(b);
		assertEquals(1010, toC.requestCode);
		WebViewC c = build(WebViewC.class, toC.intent);
		assertEquals("洗衣清单", text(c, R.id.appName_web_c));
		assertTrue(last(c, R.id.webView_c).startsWith(S + "/user/washlist.htm?passport=" + u.passport + "&millid=20014"));
		assertEquals(c, WebViewC.instancec);

		WebViewC.Object_WEBC page = (WebViewC.Object_WEBC) js(c, R.id.webView_c);
		page.gotoUrl(S + "/user/order.htm?cid=11", "下单");
		settle();
		IntentForResult toD = startedForResult(c);
		assertEquals(1004, toD.requestCode);
		assertEquals("下单", toD.intent.getStringExtra("titleD"));
		assertTrue(toD.intent.getStringExtra("urlD").startsWith(S + "/user/order.htm?cid=11&passport=" + u.passport));
		assertEquals(S + "/user/order.htm", prefs("urlC").getString("urlC", ""));

		page.gotoUrl(S + "/user/index.htm", "首页");
		settle();
		assertTrue(c.isFinishing());
		assertEquals(1010, shadowOf(c).getResultCode());
		Intent back = shadowOf(c).getResultIntent();
		shadowOf(b).receiveResult(toC.intent, 1010, back);
		assertEquals("首页", text(b, R.id.appName_web_b));
		assertEquals(back.getStringExtra("urlB2"), last(b, R.id.webView_b));
		assertTrue(last(b, R.id.webView_b).startsWith(S + "/user/index.htm?passport=" + u.passport));
	}

	@Test
	public void w2b_pageBKeepsRepliesFieldsAndLinksApart() throws Exception {
		Store.User u = loggedIn();
		WebViewB b = startB(S + "/user/index.htm");
		WebViewB.Object_WEBB page = (WebViewB.Object_WEBB) js(b, R.id.webView_b);
		WebViewClient links = shadowOf(web(b, R.id.webView_b)).getWebViewClient();
		assertFalse(links.shouldOverrideUrlLoading(web(b, R.id.webView_b), S + "/user/coupons.htm"));
		assertTrue(links.shouldOverrideUrlLoading(web(b, R.id.webView_b), "http://www.example.com/news.htm"));
		Intent browser = started(b);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/news.htm", browser.getDataString());

		// replies holding a quote reach each callback whole; the passport stays out of the log
		ShadowLog.clear();
		page.postAgent(ADDR, "act=dosaveaddress&address=O'Hare路1号", "saved", "p");
		until(() -> last(b, R.id.webView_b).startsWith("javascript:saved"));
		assertEquals("O'Hare路1号", reply(last(b, R.id.webView_b), 5).getString("address"));
		page.postAgent(ADDR, "act=show", "shown");
		until(() -> last(b, R.id.webView_b).startsWith("javascript:shown"));
		assertEquals("O'Hare路1号", reply(last(b, R.id.webView_b), 1).getString("address"));
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse(l.msg, l.msg.contains(u.passport));
		}

		// each reply goes to its own callback; a failure without a body leaves the screen up
		page.postAgent(ADDR, "act=show", "first", "p");
		page.postAgent("http://127.0.0.1:1/user/useraddress.php", "act=show", "second", "q");
		settle();
		assertTrue(last(b, R.id.webView_b), last(b, R.id.webView_b).startsWith("javascript:first("));
		assertFalse(b.isFinishing());

		// a field with an empty value keeps the fields after it paired
		page.postAgent(S + "/phone/login.php", "passport=&phone=13800000001&passwd=secret1", "in4", "p");
		until(() -> last(b, R.id.webView_b).startsWith("javascript:in4"));
		assertEquals(u.passport, reply(last(b, R.id.webView_b), 5).getString("passport"));
		page.postAgent(S + "/phone/login.php", "passport=&phone=13800000001&passwd=secret1", "in3");
		until(() -> last(b, R.id.webView_b).startsWith("javascript:in3"));
		assertEquals(u.passport, reply(last(b, R.id.webView_b), 1).getString("passport"));
		page.postAgent("http://127.0.0.1:1/user/useraddress.php", "act=dosaveaddress&address=x", "lost");
		until(() -> last(b, R.id.webView_b).startsWith("javascript:lost"));
		assertEquals("javascript:lost(\"\")", last(b, R.id.webView_b));
	}

	@Test
	public void w2c_pageAPostsToItsOwnServer() throws Exception {
		Store.User u = loggedIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewA.class);
		WebViewA a = Robolectric.buildActivity(WebViewA.class,
				i.putExtra("title", "优惠券").putExtra("url", S + "/user/coupon.htm")).setup().get();
		WebViewA.XYJS page = (WebViewA.XYJS) js(a, R.id.webView_a);
		page.postAgent("http://localhost:8765/user/useraddress.php?passport=", "act=dosaveaddress&address=别处", "cb");
		settle();
		assertEquals("", u.address);

		ShadowLog.clear();
		page.postAgent(ADDR + "?passport=", "act=dosaveaddress&remark=&flag&address=长安街1号", "cb");
		until(() -> "长安街1号".equals(u.address));
		assertEquals("长安街1号", u.address);
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse(l.msg, l.msg.contains(u.passport));
		}
		assertFalse(ShadowToast.showedToast("posturl是" + ADDR + "?&passport=" + u.passport));

		page.postAgent("http://127.0.0.1:1/user/useraddress.php", "act=show", "cb");
		settle();
		assertEquals("post", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void w3_pagesDEAndPickerA() throws Exception {
		Store.User u = loggedIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewC.class);
		WebViewC c = Robolectric.buildActivity(WebViewC.class,
				i.putExtra("titleC", "清单").putExtra("urlC", S + "/user/washlist.htm")).setup().get();
		((WebViewC.Object_WEBC) js(c, R.id.webView_c)).gotoUrl(S + "/user/order.htm", "下单");
		settle();
		IntentForResult toD = startedForResult(c);
		WebViewD d = build(WebViewD.class, toD.intent);
		assertEquals("下单", text(d, R.id.appName_web_d));
		WebViewD.Object_WEBD pageD = (WebViewD.Object_WEBD) js(d, R.id.webView_d);

		pageD.postAgent(ADDR, "act=dosaveaddress&address=中关村2号", "saved");
		until(() -> last(d, R.id.webView_d).startsWith("javascript:"));
		assertEquals("中关村2号", u.address);
		assertTrue(last(d, R.id.webView_d).startsWith("javascript:saved(\"{"));

		pageD.gotoChildUrl(S + "/user/coupon.htm?passport=&millid=", "优惠券");
		settle();
		IntentForResult toA = startedForResult(d);
		assertEquals(1000, toA.requestCode);
		assertEquals(S + "/user/coupon.htm?&millid=20014&passport=" + u.passport, toA.intent.getStringExtra("url"));
		WebViewA a = build(WebViewA.class, toA.intent);
		((WebViewA.XYJS) js(a, R.id.webView_a)).forwardResult("YHQ10", "10.00");
		settle();
		assertTrue(a.isFinishing());
		assertEquals(1000, shadowOf(a).getResultCode());
		assertEquals("YHQ10", shadowOf(a).getResultIntent().getStringExtra("p1"));
		assertEquals("10.00", shadowOf(a).getResultIntent().getStringExtra("p2"));

		pageD.gotoUrl(S + "/user/pay.htm", "支付");
		settle();
		IntentForResult toE = startedForResult(d);
		assertEquals(5004, toE.requestCode);
		WebViewE e = build(WebViewE.class, toE.intent);
		assertEquals("支付", text(e, R.id.appName_web_e));
		WebViewE.Object_WEBE pageE = (WebViewE.Object_WEBE) js(e, R.id.webView_e);
		pageE.postAgent(ADDR, "address=x", "got");
		until(() -> last(e, R.id.webView_e).startsWith("javascript:"));
		assertTrue(last(e, R.id.webView_e), last(e, R.id.webView_e).startsWith("javascript:got('\\u007b\\u0022"));
		pageE.forwardResult("useCoupon", "YHQ10");
		assertTrue(e.isFinishing());
		assertEquals(5004, shadowOf(e).getResultCode());
		assertEquals("useCoupon", prefs("youhuiquande").getString("ep1", ""));

		pageD.forwardResult("pickCoupon", "YHQ20");
		assertTrue(d.isFinishing());
		assertEquals(1004, shadowOf(d).getResultCode());
		shadowOf(c).receiveResult(toD.intent, 1004, shadowOf(d).getResultIntent());
		assertEquals("javascript:pickCoupon(\"YHQ20\")", last(c, R.id.webView_c));
	}

	/** Runs the main looper a task at a time, gathering the view's javascript: loads until there are n. */
	private static List<String> loads(Activity a, int id, int n) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 1000 && seen.size() < n; i++) {
			String before = last(a, id);
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (!last(a, id).equals(before) && last(a, id).startsWith("javascript:")) {
				seen.add(last(a, id));
			}
			Thread.sleep(10);
		}
		return seen;
	}

	@Test
	public void w3d_pageDBridgeKeepsValuesPairsAndServer() throws Exception {
		Store.User u = loggedIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewD.class);
		WebViewD d = build(WebViewD.class, i.putExtra("titleD", "下单").putExtra("urlD", S + "/user/order.htm"));
		WebViewD.Object_WEBD page = (WebViewD.Object_WEBD) js(d, R.id.webView_d);
		page.setKV("city", "北京");
		page.getKV("city", "showCity");
		settle();
		assertEquals("javascript:_phone_aftergetKV(\"北京\")", last(d, R.id.webView_d));

		page.postAgent("http://localhost:8765/user/useraddress.php", "act=dosaveaddress&address=外", "saved");
		settle();
		assertEquals("", u.address);
		String many = "";
		for (int n = 0; n < 60; n++) {
			many += "k" + n + "=" + n + "&";
		}
		page.postAgent(ADDR, many + "note=&flag&act=dosaveaddress&address=1号=2室", "saved");
		until(() -> last(d, R.id.webView_d).startsWith("javascript:saved"));
		assertEquals("1号=2室", u.address);
		page.postAgent("http://127.0.0.1:1/user/useraddress.php", "a=1", "failed");
		until(() -> last(d, R.id.webView_d).startsWith("javascript:failed"));
		assertTrue(last(d, R.id.webView_d), last(d, R.id.webView_d).startsWith("javascript:failed(\"{\\\"ret\\\":\\\"fail\\\""));

		page.gotoChildUrl(S + "/user/coupon.htm", "优惠券");
		settle();
		assertTrue(startedForResult(d).intent.getStringExtra("url").startsWith(S + "/user/coupon.htm?"));
		page.gotoEPay("o1", "2", "alipay-order", "paid");
		settle();
		shadowOf(d).receiveResult(startedForResult(d).intent, Activity.RESULT_CANCELED, null);
		assertTrue(!d.isFinishing());
		WebView view = web(d, R.id.webView_d);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/a.htm"));
		prefs("urlB").edit().putString("urlB", S + "/user/index.htm").commit();
		page.gotoUrl(S + "/user/index.htm", "首页");
		settle();
		assertTrue(shadowOf(d).getResultIntent().getStringExtra("urlC2").startsWith(S + "/user/index.htm?passport="));
		page.gotoUrl(S + "/user/index.htm?passport=old", "首页");
		settle();
		String back = shadowOf(d).getResultIntent().getStringExtra("urlC2");
		assertTrue(back, back.startsWith(S + "/user/index.htm?passport=" + u.passport + "&millid="));
		assertEquals(back, 2, back.split("passport").length);
	}

	@Test
	public void w3e_pageEBridgeKeepsCallbacksLinksAndKeys() throws Exception {
		Store.User u = loggedIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewE.class);
		WebViewE e = build(WebViewE.class, i.putExtra("titleE", "支付").putExtra("urlE", S + "/user/pay.htm"));
		WebViewE.Object_WEBE page = (WebViewE.Object_WEBE) js(e, R.id.webView_e);
		page.setKV("city", "北京");
		page.getKV("city", "showCity");
		settle();
		assertEquals("javascript:_phone_aftergetKV(\"\\u5317\\u4eac\")", last(e, R.id.webView_e));

		page.postAgent(S + "/app/url_LogIn", "note=&flag&name=" + u.phone + "&pwd=secret1", "got1");
		page.postAgent(S + "/app/url_LogIn", "name=" + u.phone + "&pwd=bad", "got2");
		String got = String.join("\n", loads(e, R.id.webView_e, 2));
		assertTrue(got, got.contains("javascript:got1('\\u007b\\u0022start\\u0022\\u003a\\u00224"));
		assertTrue(got, got.contains("javascript:got2('\\u007b\\u0022start\\u0022\\u003a\\u00223"));
		page.postAgent("http://127.0.0.1:1/user/useraddress.php", "a=1", "failed");
		until(() -> last(e, R.id.webView_e).startsWith("javascript:failed"));
		assertTrue(last(e, R.id.webView_e), last(e, R.id.webView_e).contains("\\u0022fail\\u0022"));

		WebView view = web(e, R.id.webView_e);
		assertTrue(!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, S + "/user/coupon.htm"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/a.htm"));
		assertEquals("http://other.example/a.htm", started(e).getDataString());
		e.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(!e.isFinishing());

		page.gotoChildUrl(S + "/user/coupon.htm", "优惠券");
		page.gotoUrl(S + "/user/paid.htm", "完成");
		settle();
		assertTrue(startedForResult(e).intent.getStringExtra("url").startsWith(S + "/user/coupon.htm?"));
		assertTrue(last(e, R.id.webView_e).startsWith(S + "/user/paid.htm?passport=" + u.passport + "&"));
		page.gotoUrl(S + "/user/paid.htm?passport=old", "完成");
		settle();
		String paid = last(e, R.id.webView_e);
		assertTrue(paid, paid.startsWith(S + "/user/paid.htm?passport=" + u.passport + "&millid="));
		assertEquals(paid, 2, paid.split("passport").length);
		prefs("urlB").edit().putString("urlB", S + "/user/index.htm").commit();
		page.gotoUrl(S + "/user/index.htm", "首页");
		settle();
		assertTrue(shadowOf(e).getResultIntent().getStringExtra("urlC2").startsWith(S + "/user/index.htm?passport="));
	}

	@Test
	public void w4_passportRegisterLoginAndReset() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8765");
		Registere reg = Robolectric.buildActivity(Registere.class).setup().get();
		assertNull(reg.findViewById(R.id.phonenum));
		type(reg, R.id.phnum_register, "17712345678");
		assertEquals("验证码发送成功！", clickForDialog(reg, R.id.getVerif_register));
		type(reg, R.id.password_register, "pass77");
		type(reg, R.id.Verif_register, store().smsCodes.get("17712345678"));
		reg.findViewById(R.id.Regiser_register).performClick();
		assertNull("the click waits for no reply", ShadowToast.getTextOfLatestToast());
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		Store.User u = store().user("17712345678");
		assertEquals("pass77", u.password);
		assertEquals(u.passport, prefs("pp").getString("passport", ""));
		assertEquals("恭喜您！注册成功！！！", ShadowToast.getTextOfLatestToast());

		NoLog login = build(NoLog.class, started(reg));
		until(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		assertTrue(login.isFinishing());

		ForgotPassword fp = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		assertNull(fp.findViewById(R.id.phonenum));
		type(fp, R.id.phonenum_forget, "17712345678");
		assertEquals("验证码发送成功！！！", clickForDialog(fp, R.id.getVerif_forget));
		type(fp, R.id.passwrod_forget, "newpass");
		type(fp, R.id.Verif_forget, store().smsCodes.get("17712345678"));
		fp.findViewById(R.id.Regiser_forget).performClick();
		assertFalse("the click waits for no reply", fp.isFinishing());
		until(fp::isFinishing);
		assertEquals("newpass", u.password);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(u.passport, prefs("pp").getString("passport", ""));
		assertEquals(NoLog.class.getName(), started(fp).getComponent().getClassName());

		prefs("pp").edit().clear().commit();
		NoLog again = Robolectric.buildActivity(NoLog.class).setup().get();
		type(again, R.id.phonenum_login, "17712345678");
		type(again, R.id.pwd_login, "pass77");
		assertEquals("手机号或密码错误", clickForDialog(again, R.id.login_login));
		type(again, R.id.pwd_login, "newpass");
		again.findViewById(R.id.login_login).performClick();
		until(again::isFinishing);
		assertEquals(u.passport, prefs("pp").getString("passport", ""));
		assertTrue(again.isFinishing());
	}

	@Test
	public void w5_opaySendsPayReqUnpaid() throws Exception {
		String json = new JSONObject().put("appid", "wxapp").put("partnerid", "1900").put("prepayid", "wx201")
				.put("noncestr", "n1").put("timestamp", "1450000000").put("package", "Sign=WXPay")
				.put("sign", "S1").toString();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OPay.class)
				.putExtra("reswx", Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT));
		Robolectric.buildActivity(OPay.class, i).setup();
		assertEquals("请安装微信手机版", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastRequest);

		WXAPIFactory.setWXAppInstalled(true);
		Robolectric.buildActivity(OPay.class, i).setup();
		PayReq req = (PayReq) WXAPIFactory.lastRequest;
		assertEquals("wx201", req.prepayId);
		assertEquals("1900", req.partnerId);
		assertEquals("Sign=WXPay", req.packageValue);
	}

	@Test
	public void gotoUrlRoutesByLoginAndPage() throws Exception {
		WebViewB out = startB(S + "/user/index.htm");
		WebViewB.Object_WEBB page = (WebViewB.Object_WEBB) js(out, R.id.webView_b);
		page.gotoUrl("http://m.laundry.example/user/about.php", "关于");
		settle();
		assertEquals("http://m.laundry.example/user/about.php", startedForResult(out).intent.getStringExtra("urlC"));
		page.gotoUrl(S + "/user/washlist.htm?cid=1", "清单");
		page.gotoUrl(S + "/user/cart.htm?order=1", "下单");
		settle();
		assertTrue(last(out, R.id.webView_b).startsWith(S + "/user/washlist.htm?cid=1&millid=20014&rfid="));
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(NoLog.class.getName(), started(out).getComponent().getClassName());

		Store.User u = loggedIn();
		WebViewB in = startB(S + "/user/index.htm");
		page = (WebViewB.Object_WEBB) js(in, R.id.webView_b);
		page.gotoUrl("http://m.laundry.example/user/index.php", "首页");
		page.gotoUrl("http://m.laundry.example/user/mine.php", "我的");
		settle();
		assertEquals(MainActivity.class.getName(), started(in).getComponent().getClassName());
		assertEquals("我的", text(in, R.id.appName_web_b));
		assertEquals("http://m.laundry.example/user/mine.php?passport=" + u.passport + "&millid=20014&rfid=com.teltenex.laundry",
				last(in, R.id.webView_b).substring(0, last(in, R.id.webView_b).indexOf("&version")));
		page.gotoUrl(S + "/user/useraddress.htm", "地址");
		page.gotoUrl(S + "/user/coupons.htm", "优惠券");
		settle();
		assertTrue(last(in, R.id.webView_b).startsWith(S + "/user/useraddress.htm?passport=" + u.passport));
		IntentForResult toC = startedForResult(in);
		assertEquals(1010, toC.requestCode);
		assertEquals("优惠券", toC.intent.getStringExtra("titleC"));
		page.gotoUrl("http://m.laundry.example/user/indexs.php", "");
		settle();
		assertTrue(in.isFinishing());
	}

	@Test
	public void registrationChecksPhoneCodeAndAccount() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8765");
		store().addUser("13900000009", "old");
		Registere reg = Robolectric.buildActivity(Registere.class).setup().get();
		for (String bad : new String[] { "", "1391234567", "10012345678", "139123456789" }) {
			type(reg, R.id.phnum_register, bad);
			assertEquals("请输入正确的手机号码！", clickForDialog(reg, R.id.getVerif_register));
		}
		type(reg, R.id.phnum_register, "13900000009");
		assertEquals("该手机号已注册", clickForDialog(reg, R.id.getVerif_register));
		assertTrue(store().smsCodes.isEmpty());

		type(reg, R.id.phnum_register, "19912345678");
		assertEquals("验证码发送成功！", clickForDialog(reg, R.id.getVerif_register));
		type(reg, R.id.password_register, "pw");
		type(reg, R.id.Verif_register, "000000");
		reg.findViewById(R.id.Regiser_register).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(store().user("19912345678"));
		assertNull(started(reg));
	}

	/** Register, reset and the reset code request tell the user when the server can't be reached. */
	@Test
	public void registerAndResetShowUnreachableServer() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		Registere reg = Robolectric.buildActivity(Registere.class).setup().get();
		type(reg, R.id.phnum_register, "17712345678");
		type(reg, R.id.password_register, "pass77");
		type(reg, R.id.Verif_register, "123456");
		assertEquals("联网失败！", clickForDialog(reg, R.id.Regiser_register));
		ForgotPassword fp = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		type(fp, R.id.phonenum_forget, "17712345678");
		type(fp, R.id.passwrod_forget, "newpass");
		type(fp, R.id.Verif_forget, "123456");
		assertEquals("联网失败！！！", clickForDialog(fp, R.id.Regiser_forget));

		com.loopj.android.http.AsyncHttpClient real = org.robolectric.util.ReflectionHelpers.getStaticField(HTTPHelper.class, "client");
		com.loopj.android.http.AsyncHttpClient down = new com.loopj.android.http.AsyncHttpClient();
		down.setProxy("127.0.0.1", 1);
		down.setMaxRetriesAndTimeout(0, 0);
		org.robolectric.util.ReflectionHelpers.setStaticField(HTTPHelper.class, "client", down);
		try {
			assertEquals("联网失败！！！", clickForDialog(fp, R.id.getVerif_forget));
		} finally {
			org.robolectric.util.ReflectionHelpers.setStaticField(HTTPHelper.class, "client", real);
		}
	}
}
