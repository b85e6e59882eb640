/*
 * Robolectric tests that drive the app's native screens against the in-process server from
 * ServerBase, checking both what the lists show and what the shared Store holds afterwards. Each
 * test seeds Store directly, with a logged-in user from login() and orders from order(), reaches a
 * screen the way a user would through fromTab, and reads rows that the adapter builds. Any click
 * that calls the server must be followed by settle() before asserting. The WeChat stub in
 * WXAPIFactory keeps static state, which wechatOff resets after every test.
 */
package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltenex.laundry.server.Store;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class PagesTest extends ServerBase {
	/**
	 * Set by login(); order() makes it the owner of each order, so login() must run first.
	 */
	private Store.User user;

	@After
	public void wechatOff() {
		// These WXAPIFactory fields are static and outlive the test, so a test that marks WeChat
		// installed would otherwise leak into the next one.
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.lastRequest = null;
	}

	private void login() {
		// Adds the user to Store and gives the app its session cookie, so the screens' server
		// calls act as this user.
		user = loggedIn("13800000001", "123456");
	}

	/** An order of two shirts (30), as saveOrder keeps it. */
	private Store.Order order(int status) throws Exception {
		Store.Order o = new Store.Order();
		// Ids come from the store in sequence, so an order made later has a larger id; the history
		// assertions rely on this to predict row order.
		o.id = store().nextId();
		o.user = user;
		o.status = status;
		o.address = "幸福路1号";
		o.endTime = 1700000000L;
		o.items.put(new JSONObject().put("cid", "11").put("name", "衬衫").put("price", "15").put("num", "2"));
		// 30 = price 15 × num 2 of the single item above.
		o.total = new BigDecimal("30");
		// Added straight to the store, bypassing the server.
		store().orders.add(o);
		return o;
	}

	/** Opens the launcher on the given tab and clicks a row of its list, as the user does. */
	private Intent fromTab(int tab, int row) throws Exception {
		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		settle();
		// Tab index 0–3 picks one of the four radio buttons; any other index throws.
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		((RadioButton) tabs.findViewById(buttons[tab])).setChecked(true);
		// Lets the tab activity finish its server calls before its list is clicked.
		settle();
		// The current tab activity comes from the LocalActivityManager shadow in RealTabs.
		Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
		clickRow(screen, row);
		// Null when the row click started no activity, as with the call row that shows a dialog
		// instead.
		return nextStarted();
	}

	private static Intent nextStarted() {
		// Each call takes the next queued start from the application, so a second call returns the
		// following one, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void clickRow(Activity a, int row) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list1);
		// Passes no view, with both position and id set to the row index.
		list.performItemClick(null, row, row);
		settle();
	}

	private static View row(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.list1);
		// Builds a new, detached row from the adapter each time, so a call after a change sees the
		// adapter's current data.
		return list.getAdapter().getView(row, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// Fails here with a clear message when the click led to another screen; a null intent
		// throws instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null until some alert dialog has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	private static void confirm() throws Exception {
		// Throws when no alert dialog has been shown; the settle afterwards waits for the server
		// call the confirmation starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void historyListsOrdersCancelsAnUnpaidOneAndOpensTheDetails() throws Exception {
		login();
		// Created before the unpaid order, so it has the smaller id and is expected in row 1.
		Store.Order paid = order(1);
		Store.Order unpaid = order(0);
		Store.Coupon coupon = store().coupons.get(0);
		coupon.owner = user;
		// Marks the coupon as taken by the unpaid order; cancelling is expected to set it back to
		// 0.
		coupon.status = 1;
		unpaid.coupon = coupon;
		Store.Card card = store().cards.get(0);
		card.owner = user;
		// Balance 95 after 5 was charged to the order; cancelling should refund it to 95 + 5 =
		// 100.
		card.balance = new BigDecimal("95");
		unpaid.card = card;
		unpaid.cardAmount = new BigDecimal("5");
		// Tab 2, row 5 opens the order history.
		HistoryActivity history = open(HistoryActivity.class, fromTab(2, 5));
		assertEquals(2, ((ListView) history.findViewById(R.id.list1)).getAdapter().getCount());
		View first = row(history, 0);
		assertEquals(String.valueOf(unpaid.id), text(first, R.id.itemID));
		// The total BigDecimal "30" has no scale, so it shows without decimals.
		assertEquals("￥30", text(first, R.id.itemTotal));
		assertEquals("待付款", text(first, R.id.itemType));

		first.findViewById(R.id.cancelButton).performClick();
		confirm();
		assertEquals(-1, unpaid.status);
		assertEquals(0, coupon.status);
		assertEquals("100", card.balance.toPlainString());
		assertEquals("已取消", text(row(history, 0), R.id.itemType));
		// A cancelled row's layout has no cancel button at all, so findViewById gives null.
		assertNull(row(history, 0).findViewById(R.id.cancelButton));

		// Row 1 holds the paid order; its detail button starts the detail screen.
		row(history, 1).findViewById(R.id.detailButton).performClick();
		HistoryDetailActivity detail = open(HistoryDetailActivity.class, nextStarted());
		assertEquals(String.valueOf(paid.id), text(row(detail, 0), R.id.itemID));
		assertEquals("幸福路1号", text(row(detail, 1), R.id.itemAddress));
		// Row 3 lists the item as name × num, priced 15 × 2 = 30.
		assertEquals("衬衫 ×2", text(row(detail, 3), R.id.itemTitle));
		assertEquals("￥30", text(row(detail, 3), R.id.itemContent));
		assertEquals("已付款", text(row(detail, 0), R.id.itemType));
	}

	@Test
	public void detailPaysOrCancelsAnUnpaidOrder() throws Exception {
		login();
		Store.Order o = order(0);
		HistoryActivity history = open(HistoryActivity.class, fromTab(2, 5));
		row(history, 0).findViewById(R.id.detailButton).performClick();
		HistoryDetailActivity detail = open(HistoryDetailActivity.class, nextStarted());

		// The pay button hands the order id and a from-history flag to the payment screen.
		row(detail, 0).findViewById(R.id.payButton).performClick();
		Intent pay = nextStarted();
		assertEquals(OrderPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(String.valueOf(o.id), pay.getStringExtra("oid"));
		assertTrue(pay.getBooleanExtra("fromHistory", false));

		row(detail, 0).findViewById(R.id.cancelButton).performClick();
		// Only the main looper is idled here, not settle(), so the progress dialog is still up
		// while the cancel call is pending.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在取消...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.secondR));
		// Now the cancel call completes and the row is redrawn.
		settle();
		assertEquals(-1, o.status);
		assertEquals("已取消", text(row(detail, 0), R.id.itemType));
		assertNull(row(detail, 0).findViewById(R.id.payButton));
	}

	@Test
	public void couponsAndCardsListWhatTheAccountHoldsAndAddOneByCode() throws Exception {
		login();
		// Tab 2, row 6 opens the coupon list.
		UcenterCouponActivity coupons = open(UcenterCouponActivity.class, fromTab(2, 6));
		((EditText) coupons.findViewById(R.id.addEdit)).setText("YHQ10");
		coupons.findViewById(R.id.addButton).performClick();
		settle();
		assertEquals("优惠券添加成功", dialog());
		assertEquals("10元洗衣券", text(row(coupons, 0), R.id.itemTitle));
		// The coupon amount shows with two decimals.
		assertEquals("￥10.00", text(row(coupons, 0), R.id.itemPrice));
		assertEquals("未使用", text(row(coupons, 0), R.id.itemStatus));
		// The server records the new owner in the store.
		assertEquals(user, store().coupons.get(0).owner);

		// Tab 2, row 7 opens the gift card list.
		UcenterCardActivity cards = open(UcenterCardActivity.class, fromTab(2, 7));
		((EditText) cards.findViewById(R.id.addEdit)).setText("LPK100");
		cards.findViewById(R.id.addButton).performClick();
		settle();
		assertEquals("礼品卡激活成功", dialog());
		assertEquals("礼品卡：LPK100", text(row(cards, 0), R.id.itemTitle));
		// The balance sits on its own line under its label.
		assertEquals("余额\n￥100.00", text(row(cards, 0), R.id.itemStatus));
		assertEquals(user, cardByCode("LPK100").owner);
	}

	/**
	 * Linear scan of the store's cards; null when no card has the code.
	 */
	private static Store.Card cardByCode(String code) {
		for (Store.Card c : store().cards) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	/** Opens the recharge screen from the user centre and picks the first tier in the picker. */
	private ActivityController<UcenterRechargeActivity> rechargeFirstTier() throws Exception {
		// Tab 2, row 9 opens recharge, with the user's phone passed along.
		Intent start = fromTab(2, 9);
		assertEquals(user.phone, start.getStringExtra("phone"));
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<UcenterRechargeActivity> c = Robolectric.buildActivity(UcenterRechargeActivity.class, start).setup();
		UcenterRechargeActivity recharge = c.get();
		// Row 3 starts the tier picker for a result.
		clickRow(recharge, 3);
		Intent pick = shadowOf(recharge).getNextStartedActivityForResult().intent;
		UcenterRechargeSelectActivity select = open(UcenterRechargeSelectActivity.class, pick);
		assertEquals("100元", text(row(select, 1), R.id.itemTitle));
		assertEquals("洗衣7折", text(row(select, 1), R.id.itemContent));
		// Choosing a row finishes the picker with a result intent.
		clickRow(select, 1);
		assertTrue(select.isFinishing());
		// Robolectric does not pass results between separately built activities, so the picker's
		// result is delivered by hand.
		shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// The row 3 assertion below relies on this pause and resume to show the chosen tier.
		c.pause().resume();
		assertEquals("100元", text(row(recharge, 3), R.id.itemTitle));
		return c;
	}

	@Test
	public void rechargeByAlipayWebOrWechatStaysUnpaid() throws Exception {
		login();
		UcenterRechargeActivity recharge = rechargeFirstTier().get();
		// Row 7 holds the pay button; the default method opens the web payment screen with type 2.
		row(recharge, 7).findViewById(R.id.itemButton).performClick();
		settle();
		Intent web = nextStarted();
		assertEquals(OrderPaymentWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(2, web.getIntExtra("type", 0));
		// The payment URL points at the local test server.
		assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:8765/"));
		assertTrue(recharge.isFinishing());

		// The WeChat stub now reports the app as installed.
		WXAPIFactory.setWXAppInstalled(true);
		final UcenterRechargeActivity wechat = rechargeFirstTier().get();
		// Row 6 selects WeChat, whose check mark becomes visible.
		clickRow(wechat, 6);
		assertEquals(View.VISIBLE, row(wechat, 6).findViewById(R.id.itemChecked).getVisibility());
		row(wechat, 7).findViewById(R.id.itemButton).performClick();
		settle();
		// The pay request is sent from another thread, so the test waits until the screen
		// finishes.
		waitFor(() -> wechat.isFinishing());
		PayReq pay = (PayReq) WXAPIFactory.lastRequest;
		assertTrue(pay.prepayId.length() > 0);
		assertEquals("Sign=WXPay", pay.packageValue);
		assertTrue(wechat.isFinishing());
		// compareTo is used because BigDecimal.equals also compares scale; the balance is still 0
		// because nothing was paid.
		assertEquals(0, BigDecimal.ZERO.compareTo(user.balance));
	}

	@Test
	public void moreTabOpensPagesCallsTheServiceAndSharesBySmsOrWechat() throws Exception {
		// No login is needed for the More tab (tab 3).
		Intent about = fromTab(3, 1);
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("关于洗衣管家", about.getStringExtra("title"));
		assertEquals("服务区域", fromTab(3, 3).getStringExtra("title"));
		assertEquals("洗衣价目表", fromTab(3, 4).getStringExtra("title"));

		// Row 2 starts nothing; it shows the service phone in a dialog, and confirming starts a
		// call to it.
		assertNull(fromTab(3, 2));
		assertEquals(store().seed.getString("phone"), dialog());
		confirm();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + store().seed.getString("phone"), call.getDataString());

		SettingShareActivity share = open(SettingShareActivity.class, fromTab(3, 6));
		share.findViewById(R.id.shareButton01).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent has no recipient.
		assertEquals("smsto:", sms.getDataString());
		String promo = sms.getStringExtra("sms_body");
		assertTrue(promo.startsWith("推荐一洗衣APP"));

		WXAPIFactory.setWXAppInstalled(true);
		share.findViewById(R.id.shareButton02).performClick();
		// The share request is sent off the main thread, so the test waits for it.
		waitFor(() -> WXAPIFactory.lastRequest != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// SMS and WeChat share the same promotion text.
		assertEquals(promo, ((WXTextObject) req.message.mediaObject).text);
	}

	@Test
	public void onlyUnpaidOrdersShowPayAndCancelAndTheDetailShowsWhatWasTakenOff() throws Exception {
		login();
		int[] statuses = { 0, 1, 2, 3, -1 };
		Store.Order[] orders = new Store.Order[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			// Created in this order, so their ids increase.
			orders[i] = order(statuses[i]);
		}
		HistoryActivity history = open(HistoryActivity.class, fromTab(2, 5));
		for (int i = 0; i < statuses.length; i++) {
			// The newest order comes first, so orders[i] sits at row 4 − i.
			View row = row(history, statuses.length - 1 - i);
			assertEquals(String.valueOf(orders[i].id), text(row, R.id.itemID));
			// Only status 0 shows pay and cancel buttons; 1, 2, 3 and −1 show neither.
			assertEquals(statuses[i] == 0, row.findViewById(R.id.payButton) != null);
			assertEquals(statuses[i] == 0, row.findViewById(R.id.cancelButton) != null);
		}

		Store.Order o = orders[0];
		// Coupon 0 is the 10-yuan seed coupon, as the coupon test shows.
		Store.Coupon coupon = store().coupons.get(0);
		o.coupon = coupon;
		o.cardAmount = new BigDecimal("5");
		// With discount 1 the amount title reads 7折 and the final amount is (30 − 10 − 5) × 0.7 =
		// 10.50.
		o.discount = 1;
		// Opens the detail directly by order id, without going through the tabs.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryDetailActivity.class);
		intent.putExtra("oid", String.valueOf(o.id));
		HistoryDetailActivity detail = open(HistoryDetailActivity.class, intent);
		assertEquals("￥10.50", text(row(detail, 0), R.id.itemTotalFinal));
		// Rows 7, 8 and 9 hold the coupon, the card amount and the amount paid.
		assertEquals("优惠券", text(row(detail, 7), R.id.itemTitle));
		assertEquals("￥" + coupon.amount.toPlainString(), text(row(detail, 7), R.id.itemContent));
		assertEquals("￥5", text(row(detail, 8), R.id.itemContent));
		assertEquals("付款金额（7折）", text(row(detail, 9), R.id.itemTitle));

		o.cardAmount = BigDecimal.ZERO;
		o.coupon = null;
		// Without a coupon or card amount, those rows drop out and the amount moves up to row 7:
		// 30 × 0.7 = 21.00.
		detail = open(HistoryDetailActivity.class, intent);
		assertEquals("付款金额（7折）", text(row(detail, 7), R.id.itemTitle));
		assertEquals("￥21.00", text(row(detail, 7), R.id.itemContent));

		// Changed after the screen was built, so the cancel button is still shown but the server
		// refuses and the status stays 1.
		o.status = 1;
		row(detail, 0).findViewById(R.id.cancelButton).performClick();
		confirm();
		assertEquals("该洗衣单不能取消", dialog());
		assertEquals(1, o.status);
	}

	@Test
	public void unknownOrTakenCodesAreRefusedWithTheServersMessage() throws Exception {
		// With no session, the coupon screen sends the user to login.
		open(UcenterCouponActivity.class, new Intent(RuntimeEnvironment.getApplication(), UcenterCouponActivity.class));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		login();
		// A second user holds the coupon and card that carry the codes, so both codes count as
		// taken.
		store().coupons.get(0).owner = store().addUser("13800000002", "123456");
		store().cards.get(0).owner = store().coupons.get(0).owner;
		Class<?>[] screens = { UcenterCouponActivity.class, UcenterCardActivity.class };
		String[][] codes = { { "NOPE", "优惠券码不存在" }, { "YHQ10", "该优惠券已被领取" },
				{ "NOPE", "礼品卡号不存在" }, { "LPK100", "该礼品卡已被激活" } };
		for (int i = 0; i < codes.length; i++) {
			// i / 2 picks the screen: i 0 and 1 use coupons on row 6, i 2 and 3 use cards on row
			// 7.
			Activity a = open(screens[i / 2].asSubclass(Activity.class), fromTab(2, 6 + i / 2));
			((EditText) a.findViewById(R.id.addEdit)).setText(codes[i][0]);
			a.findViewById(R.id.addButton).performClick();
			settle();
			assertEquals(codes[i][1], dialog());
			// The list gets no adapter when a code is refused.
			assertNull(((ListView) a.findViewById(R.id.list1)).getAdapter());
		}
	}

	@Test
	public void rechargeNeedsAnAmountAndWechatNeedsTheApp() throws Exception {
		login();
		UcenterRechargeActivity recharge = open(UcenterRechargeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UcenterRechargeActivity.class).putExtra("phone", user.phone));
		// Paying before a tier is chosen only prompts for an amount.
		row(recharge, 7).findViewById(R.id.itemButton).performClick();
		assertEquals("请输入充值金额", dialog());

		recharge = rechargeFirstTier().get();
		// WeChat is chosen while the stub reports it as not installed, so only a toast follows and
		// the screen stays open.
		clickRow(recharge, 6);
		row(recharge, 7).findViewById(R.id.itemButton).performClick();
		settle();
		assertEquals("该功能需要安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastRequest);
		assertFalse(recharge.isFinishing());

		SettingShareActivity share = open(SettingShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingShareActivity.class));
		share.findViewById(R.id.shareButton02).performClick();
		assertEquals("该功能需要安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastRequest);
	}
}
