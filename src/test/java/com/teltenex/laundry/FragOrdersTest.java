/*
 * Drives the checkout, one-click order, payment and order-list screens under Robolectric against
 * the store returned by store(), then checks both what the screens show and what changed in the
 * store's orders, users, coupons and cards. Helpers put a logged-in user in prefs uname, fill the
 * cart prefs and insert orders straight into the store. open, tap and calls let the server round
 * trips of each launch or click finish before anything is asserted. Started activities are popped
 * one at a time from the application's start queue with next(), so pick drains that queue to keep
 * old entries from reaching later checks.
 */
package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.teltenex.laundry.gerenzhongxin.Dingdanxiangqing;
import com.teltenex.laundry.gerenzhongxin.Lipinka;
import com.teltenex.laundry.gerenzhongxin.Wodexiyidan;
import com.teltenex.laundry.gerenzhongxin.Wuliugenzong;
import com.teltenex.laundry.gerenzhongxin.Youhuiquan;
import com.teltenex.laundry.server.Store;
import com.teltenex.laundry.wxapi.WebActPay;
import com.teltenex.laundry.xiyilan.OPay;
import com.teltenex.laundry.xiyilan.Pay;
import com.teltenex.laundry.xiyilan.TiJiaoYiDan;
import com.teltenex.laundry.xiyilan.YiJianXiaDan;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** G1-G4: checkout, one-click order, payment and my orders of the fragment screens. */
public class FragOrdersTest extends ServerBase {
	/**
	 * Phone that user() registers and writes to prefs uname; the checkout and one-click screens
	 * are expected to show it as the user name.
	 */
	static final String PHONE = "13800000007";
	/**
	 * Address set both on the user and on every order built by order(), so screens that read
	 * either source show the same text.
	 */
	static final String ADDRESS = "海淀区学院路1号";

	/**
	 * WXAPIFactory keeps its installed flag in static state, so it is reset after each test to
	 * keep the payment test's setting from reaching later tests.
	 */
	@After
	public void noWeixin() {
		WXAPIFactory.setWXAppInstalled(false);
	}

	/**
	 * Private prefs file by name: uname holds the login and clothes holds the cart arrays, and
	 * both are read by the screens under test.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A user with an address, held in prefs uname as the fragment login leaves it. */
	static Store.User user() {
		// addUser registers the phone with a password; the address is set afterwards because the
		// checkout and one-click screens show the user's address.
		Store.User u = store().addUser(PHONE, "secret1");
		u.address = ADDRESS;
		// commit writes synchronously, unlike apply, so an activity opened right after already
		// sees the login.
		prefs("uname").edit().putString("uname", PHONE).commit();
		return u;
	}

	/** Puts n pieces into the cart prefs the way the catalogue stores them. */
	static void cart(String key, String cid, String name, String price, int n) throws Exception {
		// Starts from whatever the key already holds, or an empty array, so repeated calls add up;
		// each piece is its own object, so n = 2 adds two identical entries.
		JSONArray a = new JSONArray(prefs("clothes").getString(key, "[]"));
		for (int i = 0; i < n; i++) {
			// isJingXi is derived from the key: pieces under JXclothes are marked yes and pieces
			// under any other key no.
			a.put(new JSONObject().put("cid", cid).put("name", name).put("price", price)
					.put("isJingXi", key.equals("JXclothes") ? "yes" : "no"));
		}
		prefs("clothes").edit().putString(key, a.toString()).commit();
	}

	/** An order as the server holds it after a checkout. */
	static Store.Order order(Store.User u, String source, String total) {
		// Added to the store directly, with no checkout, so tests that need coupon, points or
		// balance costs set those fields themselves.
		Store.Order o = new Store.Order();
		o.id = store().nextId();
		// The code is a fixed prefix followed by the new id, so orders get distinct codes for as
		// long as the ids differ.
		o.code = "20261216" + o.id;
		o.user = u;
		o.source = source;
		o.total = new BigDecimal(total);
		o.address = ADDRESS;
		// endTime is one day (86400 seconds) after created, so the order has a pickup time without
		// anyone using the wheels.
		o.endTime = o.created + 86400;
		store().orders.add(o);
		return o;
	}

	/**
	 * Opens cls through a plain explicit intent with no extras.
	 */
	static <T extends Activity> T open(Class<T> cls) throws Exception {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
		// Fails if the intent names another class, which catches a picker or Pay intent being
		// handed to the wrong screen.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the screen's first server calls are
		// already sent when calls() waits for them.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		calls();
		return a;
	}

	/**
	 * Pops the oldest recorded activity start, or returns null when none is left, so each start
	 * can be read only once.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity started, waiting for one that a Timer starts later. */
	static Intent awaitNext() throws Exception {
		// A one-element array lets the lambda keep the intent it saw, because locals captured by a
		// lambda must be effectively final.
		final Intent[] got = new Intent[1];
		// Polls until a start appears; assigning inside the check keeps the first non-null intent
		// rather than losing it to a second pop.
		waitFor(() -> (got[0] = next()) != null);
		return got[0];
	}

	/** Lets the server calls just made, and their answers (and the calls these make), end. */
	static void calls() throws Exception {
		// Delegates to the inherited settle; the name reads as waiting on the requests that a
		// launch or click has just sent.
		settle();
	}

	static void tap(View v) throws Exception {
		// performClick runs the handler synchronously, and calls() then lets any request it sent
		// finish before the test reads results.
		v.performClick();
		calls();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads only the latest alert, so earlier dialogs from the same test are ignored.
	 */
	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void eq(String expected, BigDecimal actual) {
		// compareTo ignores scale, so 54 and 54.00 count as equal where equals would not; on
		// failure the message shows both values.
		assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
	}

	/**
	 * Builds a new view for the row with no recycled view, so it reflects the adapter's current
	 * data even when the row is off screen.
	 */
	static View row(ListActivity a, int pos) {
		ListView l = a.getListView();
		return l.getAdapter().getView(pos, null, l);
	}

	/** Picks day and slot on the wheels and confirms. */
	static void pickTime(Activity a, int day, int slot) {
		// Opens the picker, sets the day wheel and the slot wheel by index, then confirms. Slot 0
		// is the 10:00 slot and each later index starts two hours after it, as the tests pair
		// pickTime(t, 1, 0) with slotStart(1, 10) and pickTime(t, 2, 1) with slotStart(2, 12).
		a.findViewById(R.id.takeTime).performClick();
		((WheelView) a.findViewById(R.id.year)).setCurrentItem(day);
		((WheelView) a.findViewById(R.id.year2)).setCurrentItem(slot);
		a.findViewById(R.id.ok).performClick();
	}

	/** Epoch seconds of hour:00 on the day'th day the wheel offers (from 18:00 on, tomorrow first). */
	static long slotStart(int day, int hour) {
		Calendar c = Calendar.getInstance();
		// From 18:00 on, the wheel's first day is tomorrow, so one more day is added. At 19:00,
		// day 1 with hour 10 gives 10:00 two calendar days ahead; at 09:00 it gives 10:00
		// tomorrow.
		c.add(Calendar.DATE, day + (c.get(Calendar.HOUR_OF_DAY) >= 18 ? 1 : 0));
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Milliseconds divided by 1000 give the epoch seconds that the store keeps in endTime.
		return c.getTimeInMillis() / 1000;
	}

	/** Opens the picker that the row starts, taps item pos and hands its result back to checkout. */
	static void pick(TiJiaoYiDan t, int rowId, Class<? extends ListActivity> picker, int pos) throws Exception {
		t.findViewById(rowId).performClick();
		// The checkout starts the picker for a result and passes use=yes in that intent.
		Intent i = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals("yes", i.getStringExtra("use"));
		// Drains the plain start queue so that entries left by the click do not reach the test's
		// next call to next().
		while (next() != null) {
		}
		// The picker is opened with the checkout's own intent, so it gets the same extras.
		ListActivity p = open(picker, i);
		// Tapping item pos must finish the picker; its result code and intent are then fed back to
		// the checkout as though the picker had returned.
		p.getListView().performItemClick(null, pos, 0);
		assertTrue(p.isFinishing());
		shadowOf(t).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// Lets any call that the checkout makes on the returned choice finish.
		settle();
	}

	/** G1: coupon, points and balance come off the goods; the order is stored and Pay asks the rest. */
	@Test
	public void checkoutStoresOrderAndOpensPay() throws Exception {
		// Worked case: goods 27 + 27 = 54, which is not below 29, so no fee. Coupon 10 leaves 44,
		// 500 points take 5 and leave 39, and a balance of 30 leaves the 9 that Pay asks for.
		Store.User u = user();
		u.balance = new BigDecimal("30.00");
		u.points = 500;
		// Gives the user the first seeded coupon, which pick then selects at position 0.
		Store.Coupon coupon = store().coupons.get(0);
		coupon.owner = u;
		// One plain piece and one fine-wash piece at 27 each, stored under the two cart keys.
		cart("clothes", "13", "西服上衣", "27", 1);
		cart("JXclothes", "11", "衬衫", "27", 1);
		TiJiaoYiDan t = open(TiJiaoYiDan.class);
		assertEquals(PHONE, text(t, R.id.userName));
		assertEquals(ADDRESS, text(t, R.id.diZhi));
		assertEquals("54", text(t, R.id.zhongjia));
		assertEquals("0元", text(t, R.id.yunfei));
		// Before the switch is turned on, the points label offers nothing off.
		assertEquals("可使用500积分,可抵￥0", text(t, R.id.jfShuoMing));
		pick(t, R.id.youhuiquan, Youhuiquan.class, 0);
		assertEquals("10元", text(t, R.id.youhuiquanText));
		// Once the switch is on, 500 points take 5 off what the coupon left, and the balance
		// covers 30 of the rest.
		t.findViewById(R.id.view_switch).performClick();
		assertEquals("可使用500积分,可抵￥5", text(t, R.id.jfShuoMing));
		assertEquals("30元", text(t, R.id.yuesss));
		assertEquals("9元", text(t, R.id.zuihouZhiFu));
		// With no pickup time chosen, submitting stops at the dialog; the order checks below show
		// that only the later tap created an order.
		t.findViewById(R.id.tijiao).performClick();
		assertEquals("请选择取衣时间", dialog());
		pickTime(t, 1, 0);
		tap(t.findViewById(R.id.tijiao));

		Store.Order o = store().orders.get(0);
		Intent pay = next();
		assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
		// Pay receives the remaining amount as a two-decimal string together with the order code;
		// the order stays at status 0 until it is paid.
		assertEquals("9.00", pay.getStringExtra("money"));
		assertEquals(o.code, pay.getStringExtra("OID"));
		assertEquals(0, o.status);
		assertEquals(2, o.items.length());
		assertEquals(slotStart(1, 10), o.endTime);
		eq("54", o.total);
		eq("10", o.couponCost);
		eq("5", o.pointsCost);
		eq("30", o.balanceCost);
		// The costs are taken from the user: balance 30 to 0, points 500 to 0, coupon status to 1,
		// and the plain cart key is emptied to an empty string.
		eq("0", u.balance);
		assertEquals(0, u.points);
		assertEquals(1, coupon.status);
		assertEquals("", prefs("clothes").getString("clothes", ""));
	}

	/** Below 29 the fee of 10 is added; a gift card covers at most what is left; with nothing left the
	 * order is paid at once and the order list opens instead of Pay. */
	@Test
	public void cardCoveringAllPaysAndOpensOrderList() throws Exception {
		// Worked case: goods of 13.5 are below 29, so the fee of 10 makes 23.5. The card pays all
		// 23.5, which leaves points, balance and the final amount at zero.
		Store.User u = user();
		u.balance = new BigDecimal("5.00");
		u.points = 800;
		// The user gets the second seeded card; its balance falls by 23.5 to 26.5.
		Store.Card card = store().cards.get(1);
		card.owner = u;
		cart("clothes", "11", "衬衫", "13.5", 1);
		TiJiaoYiDan t = open(TiJiaoYiDan.class);
		assertEquals("13.5", text(t, R.id.zhongjia));
		assertEquals("10元", text(t, R.id.yunfei));
		pick(t, R.id.lipinka, Lipinka.class, 0);
		t.findViewById(R.id.view_switch).performClick();
		assertEquals("23.5元", text(t, R.id.lipinkaText));
		assertEquals("可使用800积分,可抵￥0", text(t, R.id.jfShuoMing));
		assertEquals("0元", text(t, R.id.yuesss));
		assertEquals("0元", text(t, R.id.zuihouZhiFu));
		// Day 2 with slot 1 is the 12:00 slot, which is why endTime is compared with slotStart(2,
		// 12).
		pickTime(t, 2, 1);
		tap(t.findViewById(R.id.tijiao));

		// With nothing left to pay, the order list is started later by a timer, so the start is
		// awaited rather than read at once.
		assertEquals(Wodexiyidan.class.getName(), awaitNext().getComponent().getClassName());
		Store.Order o = store().orders.get(0);
		// Status 1 marks the order paid, while the balance of 5 and the 800 points stay untouched.
		assertEquals(1, o.status);
		assertEquals(slotStart(2, 12), o.endTime);
		eq("23.5", o.cardAmount);
		eq("26.5", card.balance);
		eq("5", u.balance);
		assertEquals(800, u.points);
	}

	/**
	 * Lists the slot labels the slot wheel accepts for a day. An index the wheel does not keep
	 * leaves getCurrentItem different, so only offered slots are read; nine tries cover more than
	 * the five slots.
	 */
	static List<String> slots(Activity a, int day) {
		WheelView year2 = (WheelView) a.findViewById(R.id.year2);
		((WheelView) a.findViewById(R.id.year)).setCurrentItem(day);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			year2.setCurrentItem(i);
			if (year2.getCurrentItem() == i) {
				// Confirming writes the day and the slot into the time label, and the slot is the
				// text after its last space.
				a.findViewById(R.id.ok).performClick();
				String s = text(a, R.id.time);
				out.add(s.substring(s.lastIndexOf(' ') + 1));
			}
		}
		return out;
	}

	/** The first day offers the two-hour slots from 10:00 to 20:00 that have not begun (all of them
	 * for tomorrow once none is left today); the other days offer all five. */
	@Test
	public void wheelsOfferSlotsNotBegun() throws Exception {
		user();
		List<String> all = new ArrayList<String>();
		List<String> first = new ArrayList<String>();
		// Expected lists from the clock: five two-hour slots from 10:00, and for day 0 only those
		// whose start hour is past the current one. At 13:00 that is 14:00 onwards; at 18:00 or
		// later none are left, and the first day is then tomorrow with all five.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int h = 10; h < 20; h += 2) {
			all.add(h + ":00-" + (h + 2) + ":00");
			if (h > hour) {
				first.add(h + ":00-" + (h + 2) + ":00");
			}
		}
		// Checkout and one-click order follow the same wheel rules, so both are checked with day
		// 3, which offers every slot, and with day 0.
		for (Class<? extends Activity> c : new Class[] { TiJiaoYiDan.class, YiJianXiaDan.class }) {
			Activity a = open(c);
			assertEquals(all, slots(a, 3));
			assertEquals(first.isEmpty() ? all : first, slots(a, 0));
		}
	}

	/** G2: the one-click order holds address and pickup time only, and is listed in my orders. */
	@Test
	public void oneClickOrderIsStoredAndListed() throws Exception {
		user();
		YiJianXiaDan y = open(YiJianXiaDan.class);
		assertEquals(PHONE, text(y, R.id.userName));
		assertEquals(ADDRESS, text(y, R.id.diZhi));
		y.findViewById(R.id.tijiao).performClick();
		assertEquals("请选择取衣时间", dialog());
		pickTime(y, 1, 0);
		tap(y.findViewById(R.id.tijiao));

		Store.Order o = store().orders.get(0);
		// Source 3 marks a one-click order, so its listed amount is 0.00 and its row hides the
		// bottom bar.
		assertEquals("3", o.source);
		assertEquals(ADDRESS, o.address);
		assertEquals(slotStart(1, 10), o.endTime);
		// The list is opened with the intent that the timer started, so it runs as the app itself
		// would launch it.
		Wodexiyidan w = open(Wodexiyidan.class, awaitNext());
		assertEquals(1, w.getListView().getAdapter().getCount());
		View row = row(w, 0);
		assertEquals("订单号：" + o.code, text(row, R.id.wfz_dingdanhao));
		assertEquals("订单金额：￥0.00", text(row, R.id.wfz_jine));
		assertEquals(View.GONE, row.findViewById(R.id.bottom).getVisibility());
	}

	/** A refused one-click order opens no order list; checkout calls that get no answer show the
	 * network message. */
	@Test
	public void failedOrdersShowTheirMessageOnly() throws Exception {
		user();
		cart("clothes", "11", "衬衫", "13.5", 1);
		YiJianXiaDan y = open(YiJianXiaDan.class);
		pickTime(y, 1, 0);
		// Switching the login to an unregistered phone makes the server refuse the order after the
		// time is picked.
		prefs("uname").edit().putString("uname", "13900000000").commit();
		tap(y.findViewById(R.id.tijiao));
		assertEquals("下单失败！请确认个人信息", dialog());
		// Gives a delayed start time to appear before the test asserts that none did.
		Thread.sleep(1500);
		assertNull(next());

		prefs("uname").edit().putString("uname", PHONE).commit();
		// The first checkout is opened while the server is up; the server is then taken down and a
		// second checkout is opened, whose load fails and shows the network message.
		TiJiaoYiDan t = open(TiJiaoYiDan.class);
		pickTime(t, 1, 0);
		serverDown();
		open(TiJiaoYiDan.class);
		assertEquals("网络连接失败", dialog());
		// Holding the dialog that is showing lets the test prove that the tap on the first
		// checkout raised a new dialog rather than leaving the old one.
		Object shown = ShadowAlertDialog.getLatestAlertDialog();
		tap(t.findViewById(R.id.tijiao));
		assertTrue(shown != ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("网络连接失败", dialog());
		// The cart still holds its one piece, so a failed submission leaves it in place.
		assertEquals(1, new JSONArray(prefs("clothes").getString("clothes", "")).length());
	}

	/** G3: Pay from my orders: WeChat reaches the stand-in, Alipay opens its page; the order stays
	 * unpaid. A priced one-click order pays through OPay. */
	@Test
	public void payByWeixinOrAlipayLeavesOrderUnpaid() throws Exception {
		Store.User u = user();
		// Two unpaid orders with the one-click order created first; the list shows the later order
		// o in row 0 and the one-click order in row 1.
		Store.Order one = order(u, "3", "35");
		Store.Order o = order(u, "0", "40");
		Wodexiyidan w = open(Wodexiyidan.class);
		row(w, 0).findViewById(R.id.payBtn).performClick();
		Pay p = open(Pay.class, next());
		assertEquals("订单号：" + o.code, text(p, R.id.pay_oid));
		assertEquals("￥40.00", text(p, R.id.pay_money));
		// While WeChat is not installed, the first pay tap only shows the install message.
		tap(p.findViewById(R.id.pay));
		assertEquals("该功能需要安装微信", dialog());
		WXAPIFactory.setWXAppInstalled(true);
		tap(p.findViewById(R.id.pay));
		// The last request recorded by the SDK class; its prepay id is the order code with a wx
		// prefix.
		PayReq req = (PayReq) WXAPIFactory.lastRequest;
		assertEquals("wx" + o.code, req.prepayId);
		assertEquals("1900000109", req.partnerId);
		// Choosing Alipay changes what the same pay button does: it now starts a web screen whose
		// url ends with the order code.
		p.findViewById(R.id.pay_zhifubao).performClick();
		tap(p.findViewById(R.id.pay));
		Intent web = next();
		// The web screen must load exactly the url given in its intent.
		WebActPay page = open(WebActPay.class, web);
		assertEquals(web.getStringExtra("url"),
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(web.getStringExtra("url").endsWith("order_code=" + o.code));

		row(w, 1).findViewById(R.id.payBtn).performClick();
		// A one-click order that has a total pays through OPay rather than Pay and follows the
		// same Alipay path.
		OPay op = open(OPay.class, next());
		assertEquals("￥35.00", text(op, R.id.pay_money));
		op.findViewById(R.id.pay_zhifubao).performClick();
		tap(op.findViewById(R.id.pay));
		assertTrue(next().getStringExtra("url").endsWith("order_code=" + one.code));
		// Neither payment path marks an order paid, so both stay at status 0.
		assertEquals(0, o.status);
		assertEquals(0, one.status);
	}

	/** G4: my orders in two tabs; cancelling gives the coupon back and drops the order from the list;
	 * back opens the account tab. */
	@Test
	public void myOrdersTabsCancelAndBack() throws Exception {
		Store.User u = user();
		Store.Order done = order(u, "0", "30");
		// Status 3 keeps this order out of the in-service tab, which the list shows first.
		done.status = 3;
		Store.Order o = order(u, "0", "40");
		// The coupon is set up as used by o, with its amount as the coupon cost, so cancelling
		// must give it back.
		o.coupon = store().coupons.get(0);
		o.coupon.owner = u;
		o.coupon.status = 1;
		o.couponCost = o.coupon.amount;
		Wodexiyidan w = open(Wodexiyidan.class);
		assertEquals(1, w.getListView().getAdapter().getCount());
		assertEquals("订单号：" + o.code, text(row(w, 0), R.id.wfz_dingdanhao));
		assertEquals("待付款", text(row(w, 0), R.id.wfz_fkzhuangtai));
		assertEquals(View.VISIBLE, row(w, 0).findViewById(R.id.bottom).getVisibility());
		// The completed tab shows only the status-3 order, and without a bottom bar.
		w.findViewById(R.id.yiwancheng).performClick();
		assertEquals("订单号：" + done.code, text(row(w, 0), R.id.wfz_dingdanhao));
		assertEquals(View.GONE, row(w, 0).findViewById(R.id.bottom).getVisibility());
		w.findViewById(R.id.fuwuzhong).performClick();
		// Cancelling from the in-service tab sets status -1, returns the coupon to status 0 and
		// leaves the tab empty.
		tap(row(w, 0).findViewById(R.id.qxdd));
		assertEquals(-1, o.status);
		assertEquals(0, o.coupon.status);
		assertEquals(0, w.getListView().getAdapter().getCount());
		// Back starts MainActivity with fragid 3, the account tab.
		w.onBackPressed();
		Intent back = next();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("3", back.getStringExtra("fragid"));
	}

	/** The detail lists the lines and the amounts, opens tracking and Pay, and cancels, which gives
	 * back points and balance. Its bar's buttons stay on a 480 px screen after a reload. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void detailShowsAmountsTrackingPayAndCancel() throws Exception {
		Store.User u = user();
		// Worked case: shirts at 27 × 2 = 54 plus the bag at 39 give the total of 93; taking off
		// coupon 10, points 5 and balance 8 leaves 70 to pay.
		Store.Order o = order(u, "0", "93");
		o.items.put(new JSONObject().put("cid", "11").put("name", "衬衫").put("price", "27").put("num", "2").put("xd", "2"));
		o.bag = new JSONObject().put("name", "bag").put("cid", "999919").put("count", "1").put("price", "39");
		o.couponCost = new BigDecimal("10");
		o.pointsCost = new BigDecimal("5");
		// 500 points were spent for the 5 off, and cancelling must give them back.
		o.pointsUsed = 500;
		o.balanceCost = new BigDecimal("8");
		Wodexiyidan w = open(Wodexiyidan.class);
		// Clicking row 0 starts the detail with the order code as oid.
		w.getListView().performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(o.code, i.getStringExtra("oid"));
		assertEquals(Dingdanxiangqing.class.getName(), i.getComponent().getClassName());
		// The controller is kept so the detail can be paused and resumed later, which forces a
		// reload.
		ActivityController<Dingdanxiangqing> detail = Robolectric.buildActivity(Dingdanxiangqing.class, i).setup();
		calls();
		Dingdanxiangqing d = detail.get();
		assertEquals("订单号：" + o.code, text(d, R.id.wfz_dingdanhao));
		assertEquals("￥93.00", text(d, R.id.xiangqing_number));
		assertEquals("-￥10.00", text(d, R.id.youhuiquan));
		assertEquals("-￥5.00", text(d, R.id.jfdk));
		assertEquals("-￥8.00", text(d, R.id.yuedikou));
		assertEquals("￥70.00", text(d, R.id.shifujine));
		assertEquals("衬衫（精洗）", text(row(d, 0), R.id.xiangqing_title));
		assertEquals("2件  ￥54", text(row(d, 0), R.id.xiangqing_number));
		assertEquals("按袋洗", text(row(d, 1), R.id.xiangqing_title));
		// The list must be at least two 40dp rows high; on this mdpi screen the density is 1, so
		// 80 pixels, enough to show both the shirt row and the bag row.
		int rowHeight = (int) (40 * d.getResources().getDisplayMetrics().density);
		assertTrue(d.getListView().getLayoutParams().height >= 2 * rowHeight);
		final ImageView qr = (ImageView) d.findViewById(R.id.erweima);
		// The QR image is set asynchronously, so the test polls for it.
		waitFor(() -> qr.getDrawable() != null);
		assertNotNull(qr.getDrawable());

		d.findViewById(R.id.wuliugenzong).performClick();
		Wuliugenzong track = open(Wuliugenzong.class, next());
		assertEquals("订单号：" + o.code, text(track, R.id.dingdanhao));
		assertEquals("订单已提交", text(row(track, 0), R.id.wuliu_title));
		// The cancel button's x before and after a pause and resume must match, so the reload does
		// not shift the bar.
		float cancelX = d.findViewById(R.id.qxdd).getX();
		detail.pause().resume();
		calls();
		assertEquals(cancelX, d.findViewById(R.id.qxdd).getX(), 0);
		View pay = d.findViewById(R.id.payBtn);
		// Both buttons must lie inside the 480-pixel width: cancel starts at or after 0 and pay
		// ends at or before the right edge.
		assertTrue(cancelX >= 0 && pay.getX() + pay.getWidth() <= d.getResources().getDisplayMetrics().widthPixels);
		pay.performClick();
		// Pay from the detail asks for the 70.00 that is left after every deduction.
		assertEquals("70.00", next().getStringExtra("money"));
		// Cancelling finishes the detail and gives back 500 points and 8 of balance.
		tap(d.findViewById(R.id.qxdd));
		assertTrue(d.isFinishing());
		assertEquals(-1, o.status);
		assertEquals(500, u.points);
		eq("8", u.balance);
	}

	/** Once a resume's reload finds the order paid, the detail hides its pay and cancel bar. */
	@Test
	public void detailHidesBarOncePaid() throws Exception {
		Store.Order o = order(user(), "0", "40");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Dingdanxiangqing.class).putExtra("oid", o.code);
		ActivityController<Dingdanxiangqing> detail = Robolectric.buildActivity(Dingdanxiangqing.class, i).setup();
		calls();
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.bottom).getVisibility());
		// The store marks the order paid while the screen is open, and only the reload on resume
		// can pick that up.
		o.status = 1;
		detail.pause().resume();
		calls();
		assertEquals("已付款", text(detail.get(), R.id.fukuanzhuangtai));
		assertEquals(View.GONE, detail.get().findViewById(R.id.bottom).getVisibility());
	}
}
