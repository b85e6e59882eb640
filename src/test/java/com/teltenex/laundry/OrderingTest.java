/*
 * Runs the ordering flow under Robolectric against the server held in store(): choosing clothes,
 * editing the basket, filling in the order, and paying with cash, balance, Alipay or Weixin. A
 * logged-in user is created through login(), which also sets the discount and balance that the
 * expected totals are built from. Screens are opened from the intents that earlier clicks started,
 * through next() and open(). A picker's result is handed back to the order screen with back().
 * Some tests put orders, coupons and cards straight into store() and then check both the text on
 * screen and the changed server records.
 */
package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.server.Store;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderingTest extends ServerBase {

	/** A user of the server, logged in through a session cookie U. */
	private Store.User login(int discount, String balance) {
		// Sets the user's discount code and balance after logging in. In the assertions, discount
		// 1 gives a factor of 0.7, and 0 leaves prices unchanged.
		Store.User u = loggedIn("13800000001", "123456");
		u.discount = discount;
		u.balance = new BigDecimal(balance);
		return u;
	}

	private MainTabsActivity tabs() throws Exception {
		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		settle();
		return tabs;
	}

	private static List<Map<String, String>> basket() {
		return ((Global) RuntimeEnvironment.getApplication()).getLaundryData();
	}

	private static void put(String cid, String name, String price, String num) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("cid", cid);
		m.put("name", name);
		m.put("price", price);
		m.put("num", num);
		basket().add(m);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	/**
	 * Asks the adapter for a new view with no view to reuse, so the texts read from it reflect the
	 * adapter's data at the time of the call, not a row already on screen.
	 */
	private static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list1);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list1);
		// The row view passed here is freshly built, and both the position and the id are set to
		// the same index.
		list.performItemClick(row(a, position), position, position);
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the message of the most recent alert, or null if none has been shown. An older
		// dialog can still be returned if the last action showed none.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Types a code on the coupon or card screen and taps its add button. */
	private static void add(Activity a, String code) throws Exception {
		((EditText) a.findViewById(R.id.addEdit)).setText(code);
		a.findViewById(R.id.addButton).performClick();
		settle();
	}

	/** The result that a picker screen set, handed back to the order screen. */
	private static void back(OrderActivity order, Activity picker, int requestCode) {
		// Only a picker that has called finish can be handed back. The result code and intent it
		// set are then passed straight to the order screen's onActivityResult.
		assertTrue(picker.isFinishing());
		order.onActivityResult(requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void pickTime(OrderActivity order, int days, int hour) {
		// Row 3 of the order screen opens a date dialog. Running the main looper after confirming
		// it lets the time dialog appear before it is read as the latest dialog.
		click(order, 3);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the minute to 0, so the order row shows a whole hour such as 11:00.
		time.updateTime(hour, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The basket tab after the server's discount came in. */
	private LaundryActivity basketTab(MainTabsActivity tabs) throws Exception {
		((RadioButton) tabs.findViewById(R.id.radio_button1)).setChecked(true);
		settle();
		return (LaundryActivity) tabs.getLocalActivityManager().getActivity("B_TAB");
	}

	/** From the basket's "next" to the order screen. */
	private OrderActivity order() throws Exception {
		// Needs a logged-in user. Without one, "next" opens the login screen, and next() would
		// return that intent in place of the order screen.
		LaundryActivity basket = basketTab(tabs());
		ListView list = (ListView) basket.findViewById(R.id.list1);
		// The last row of the basket list is the summary row that holds the "next" button.
		row(basket, list.getAdapter().getCount() - 1).findViewById(R.id.itemNext).performClick();
		settle();
		return open(OrderActivity.class, next());
	}

	private Store.Order saved(Store.User u, String total, int status) {
		Store.Order o = new Store.Order();
		// Builds an order straight in the store with a fresh id and the user's current discount.
		// Changing u.discount after this call does not affect the order.
		o.id = store().nextId();
		o.code = "T" + o.id;
		o.user = u;
		o.total = new BigDecimal(total);
		o.discount = u.discount;
		o.status = status;
		store().orders.add(o);
		return o;
	}

	@Test
	public void o1HomeTileOpensItsGroupAndARowTapTogglesTheBasket() throws Exception {
		login(1, "0");
		MainTabsActivity tabs = tabs();
		IndexActivity index = (IndexActivity) tabs.getLocalActivityManager().getActivity("A_TAB");
		byText(index.getWindow().getDecorView(), "皮质类").performClick();
		Intent i = next();
		assertEquals(3, i.getIntExtra("cid", 0));
		ClothesActivity clothes = open(ClothesActivity.class, i);

		View leather = row(clothes, 1);
		assertEquals("皮衣", text(leather, R.id.itemTitle));
		// 84.0 is the original price of 120 times the 0.7 factor that belongs to the discount code
		// set in login(1, ...).
		assertEquals("84.0", text(leather, R.id.itemPriceDiscount));
		assertEquals("7折", text(leather, R.id.itemDiscount));
		assertEquals("原价:￥120", text(leather, R.id.itemPrice));
		assertEquals(View.VISIBLE, clothes.findViewById(R.id.layout_mode).getVisibility());

		// A first tap on a row adds that item to the shared basket, and a second tap on the same
		// row removes it again.
		click(clothes, 1);
		assertEquals(1, basket().size());
		assertEquals("31", basket().get(0).get("cid"));
		assertEquals("120", basket().get(0).get("price"));
		assertEquals("洗衣篮（1）", ((Button) clothes.findViewById(R.id.toLaundry)).getText().toString());
		assertEquals(View.VISIBLE, row(clothes, 1).findViewById(R.id.itemMark).getVisibility());
		click(clothes, 1);
		assertTrue(basket().isEmpty());
		assertEquals("洗衣篮", ((Button) clothes.findViewById(R.id.toLaundry)).getText().toString());

		// The basket's add button opens the first group.
		LaundryActivity basketTab = basketTab(tabs);
		// The basket's add button starts the clothes screen for the first group, whose row 1 is
		// the shirt.
		basketTab.findViewById(R.id.addButton).performClick();
		clothes = open(ClothesActivity.class, next());
		assertEquals("衬衫", text(row(clothes, 1), R.id.itemTitle));
		click(clothes, 1);
		// Going to the basket finishes the clothes screen and switches the main tabs to tab 1.
		clothes.findViewById(R.id.toLaundry).performClick();
		assertTrue(clothes.isFinishing());
		assertEquals(1, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void o2BasketChangesAQuantityDeletesARowAndGoesOnToTheOrder() throws Exception {
		login(1, "12.50");
		put("11", "衬衫", "15", "2");
		put("31", "皮衣", "120", "1");
		LaundryActivity basket = basketTab(tabs());
		ListView list = (ListView) basket.findViewById(R.id.list1);
		// 2 shirts at 15 plus 1 leather jacket at 120 make 3 pieces and 150, and 150 X 0.7 gives
		// 105.0.
		assertEquals("3件衣物，会员价总计：150 X 0.7 = ", text(row(basket, 3), R.id.itemTotal));
		assertEquals("105.0元", text(row(basket, 3), R.id.itemTotalPrice));

		row(basket, 1).findViewById(R.id.itemNum).performClick();
		LaundryNumActivity num = open(LaundryNumActivity.class, next());
		assertEquals("衬衫", text(num.getWindow().getDecorView(), R.id.itemTitle));
		((com.teltenex.laundry.view.WheelView) num.findViewById(R.id.wheelType)).setCurrentItem(3);
		// The wheel was moved to item 3, and confirming stores "4" as the shirt's count, so the
		// item index counts up from 1.
		num.findViewById(R.id.confirmButton).performClick();
		assertEquals("4", basket().get(0).get("num"));

		basket.findViewById(R.id.rightButton).performClick();
		assertEquals("完成", ((Button) basket.findViewById(R.id.rightButton)).getText().toString());
		// Row 2 is the leather jacket. Deleting it leaves 4 shirts at 15, which is 60 before the
		// 0.7 factor.
		row(basket, 2).findViewById(R.id.itemDel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, basket().size());
		assertEquals("4件衣物，会员价总计：60 X 0.7 = ", text(row(basket, 2), R.id.itemTotal));

		row(basket, list.getAdapter().getCount() - 1).findViewById(R.id.itemNext).performClick();
		settle();
		Intent order = next();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// The order screen is given the undiscounted total, the user's balance as the server sent
		// it, and the discount code.
		assertEquals("60", order.getStringExtra("totalPrice"));
		assertEquals("12.50", order.getStringExtra("balance"));
		assertEquals(1, order.getIntExtra("discount", -1));

		// Logged out, "next" opens the login screen instead.
		store().sessions.clear();
		// Clearing the server's sessions logs the user out, so the same button now leads to the
		// login screen.
		row(basket, list.getAdapter().getCount() - 1).findViewById(R.id.itemNext).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void o3OrderWithAddressTimeCouponAndCardIsSavedAndOpensPayment() throws Exception {
		Store.User u = login(1, "10");
		put("11", "衬衫", "15", "2");
		put("31", "皮衣", "120", "1");
		OrderActivity order = order();
		// Row 5 shows the basket total before any discount: 2 × 15 + 120 = 150.
		assertEquals("150元", text(row(order, 5), R.id.itemContent));

		click(order, 2);
		OrderAddressActivity address = open(OrderAddressActivity.class, next());
		((EditText) address.findViewById(R.id.address)).setText("");
		// An empty address is refused with a dialog, and the address screen stays open.
		address.findViewById(R.id.rightButton).performClick();
		assertEquals("请输入取/送衣物的地址", dialog());
		assertFalse(address.isFinishing());
		((EditText) address.findViewById(R.id.address)).setText("海淀区学院路1号");
		address.findViewById(R.id.rightButton).performClick();
		back(order, address, 1);
		assertEquals("海淀区学院路1号", text(row(order, 2), R.id.itemContent));

		pickTime(order, 1, 10);
		// A second pick replaces the first, so the row shows the date two days ahead at 11:00.
		pickTime(order, 2, 11);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(String.format("%tF 11:00", day), text(row(order, 3), R.id.itemContent));

		click(order, 6);
		OrderCouponActivity coupon = open(OrderCouponActivity.class, next());
		add(coupon, "YHQ20");
		assertEquals("优惠券添加成功", dialog());
		assertEquals("￥20.00", text(row(coupon, 2), R.id.itemPrice));
		click(coupon, 2);
		back(order, coupon, 2);
		assertEquals("使用优惠券：20.00元", text(row(order, 6), R.id.itemContent));

		click(order, 7);
		OrderCardActivity card = open(OrderCardActivity.class, next());
		add(card, "LPK50");
		assertEquals("礼品卡激活成功", dialog());
		click(card, 2);
		back(order, card, 3);
		assertEquals("使用礼品卡：50.00元", text(row(order, 7), R.id.itemContent));
		// 150 less the 20 coupon and the 50 card leaves 80.00, and times 0.7 that gives 56.000.
		assertEquals("80.00 X 0.7 = 56.000元", text(row(order, 8), R.id.itemContent));
		String due = text(row(order, 11), R.id.itemContent);
		// The user's balance of 10 is taken off the 56.000, leaving 46.000 still due.
		assertEquals("46.000元", due);

		row(order, 12).findViewById(R.id.itemButton).performClick();
		settle();
		assertTrue(order.isFinishing());
		assertTrue(basket().isEmpty());
		Store.Order saved = store().orders.get(0);
		assertEquals(u, saved.user);
		assertEquals("海淀区学院路1号", saved.address);
		assertEquals(2, saved.items.length());
		assertEquals("2", saved.items.getJSONObject(0).getString("num"));
		assertEquals(0, saved.total.compareTo(new BigDecimal("150")));
		assertEquals(1, saved.coupon.status);
		// The card's balance of 50 was used in full, and the coupon's status changed to 1.
		assertEquals(0, saved.card.balance.signum());
		assertEquals(0, saved.status);

		// The payment screen shows the server's amount due, the one the order screen showed.
		Intent pay = next();
		assertEquals(String.valueOf(saved.id), pay.getStringExtra("oid"));
		OrderPaymentActivity payment = open(OrderPaymentActivity.class, pay);
		// The payment screen must show the same amount due that the order screen computed before
		// saving.
		assertEquals(due, text(row(payment, 1), R.id.itemContent));
	}

	@Test
	public void o4CashAndBalancePaymentsChangeTheOrderAndShowTheDonePanel() throws Exception {
		Store.User u = login(1, "20");
		Store.Order cash = saved(u, "100", 0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPaymentActivity.class);
		i.putExtra("oid", String.valueOf(cash.id));
		i.putExtra("fromHistory", false);
		OrderPaymentActivity pay = open(OrderPaymentActivity.class, i);
		assertEquals("支付方式", text(pay.getWindow().getDecorView(), R.id.title));
		// 100 × 0.7 = 70, and after the balance of 20 is taken off, 50.0 remains to pay.
		assertEquals("50.0元", text(row(pay, 1), R.id.itemContent));
		// Row 5 selects the payment method that sets the order to status 2 and uses up the
		// balance.
		click(pay, 5);
		row(pay, 6).findViewById(R.id.itemButton).performClick();
		settle();
		assertEquals(2, cash.status);
		assertEquals(0, u.balance.signum());
		assertEquals("提交成功", text(pay.getWindow().getDecorView(), R.id.title));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_complete).getVisibility());

		// A balance of 100 covers the 70 that is due, so the screen offers to take the whole
		// amount from the balance.
		u.balance = new BigDecimal("100");
		Store.Order paid = saved(u, "100", 0);
		i.putExtra("oid", String.valueOf(paid.id));
		pay = open(OrderPaymentActivity.class, i);
		Button button = (Button) row(pay, 2).findViewById(R.id.itemButton);
		assertEquals("确定，从余额扣款", button.getText().toString());
		button.performClick();
		settle();
		assertEquals(1, paid.status);
		// After the 70 is deducted, the balance is 30 and the order is set to status 1.
		assertEquals(0, u.balance.compareTo(new BigDecimal("30")));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_complete).getVisibility());
	}

	@Test
	public void alipayOpensTheServersPayPageAndWeixinReachesTheStandInBothUnpaid() throws Exception {
		Store.User u = login(0, "0");
		Store.Order o = saved(u, "80", 0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPaymentActivity.class);
		i.putExtra("oid", String.valueOf(o.id));
		OrderPaymentActivity pay = open(OrderPaymentActivity.class, i);
		// Row 6's button, with no method picked, starts the web payment screen with type 1.
		row(pay, 6).findViewById(R.id.itemButton).performClick();
		settle();
		Intent web = next();
		assertEquals(OrderPaymentWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(1, web.getIntExtra("type", 0));
		// Loads the URL the web screen was given. The page shows 80, because discount 0 leaves the
		// total unchanged.
		String page = new String(new java.net.URL(web.getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains("80 元"));
		OrderPaymentWebActivity webPay = open(OrderPaymentWebActivity.class, web);
		assertEquals("支付宝支付", text(webPay.getWindow().getDecorView(), R.id.title));
		assertEquals(0, o.status);

		// Row 4 selects Weixin. While the app is reported as not installed, only a toast appears.
		click(pay, 4);
		row(pay, 6).findViewById(R.id.itemButton).performClick();
		settle();
		assertEquals("该功能需要安装微信", ShadowToast.getTextOfLatestToast());
		// Marks the app as installed so that a pay request is built and kept in
		// WXAPIFactory.lastRequest. The flag is static and is reset in the finally block.
		WXAPIFactory.setWXAppInstalled(true);
		try {
			WXAPIFactory.lastRequest = null;
			row(pay, 6).findViewById(R.id.itemButton).performClick();
			settle();
			waitFor(() -> WXAPIFactory.lastRequest != null);
			PayReq req = (PayReq) WXAPIFactory.lastRequest;
			assertEquals("Sign=WXPay", req.packageValue);
			assertTrue(req.prepayId.length() > 0);
		} finally {
			// Resets the static flag so that tests running later still see Weixin as not
			// installed.
			WXAPIFactory.setWXAppInstalled(false);
		}
		// Neither the Alipay page nor the Weixin request changes the order's status.
		assertEquals(0, o.status);
		assertEquals(View.GONE, pay.findViewById(R.id.layout_complete).getVisibility());
	}

	@Test
	public void couponsRefuseAnUnknownCodeAndAUsedCoupon() throws Exception {
		Store.User u = login(0, "0");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderCouponActivity.class);
		OrderCouponActivity coupon = open(OrderCouponActivity.class, i);
		add(coupon, "");
		assertEquals("请输入优惠券码", dialog());
		add(coupon, "NOPE");
		assertEquals("优惠券码不存在", dialog());
		add(coupon, "YHQ10");
		// Marks the first coupon added as used before the second code is added, so one row of the
		// list shows the used status.
		store().coupons.get(0).status = 1;
		add(coupon, "YHQ20");
		assertEquals("已使用", text(row(coupon, 2), R.id.itemStatus));
		click(coupon, 2);
		assertEquals("优惠券不能使用", dialog());
		assertFalse(coupon.isFinishing());
		// Adding a code sets the logged-in user as the owner of that coupon on the server.
		assertEquals(u, store().coupons.get(1).owner);
	}

	@Test
	public void aSpentCardCannotBePickedAndACardIsCappedAtTheTotalLessTheCoupon() throws Exception {
		Store.User u = login(0, "0");
		store().cards.get(0).owner = u;
		store().cards.get(1).owner = u;
		store().cards.get(1).balance = BigDecimal.ZERO;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderCardActivity.class);
		// With a total of 100 and a coupon of 30.00, the card can cover at most 100 − 30 = 70.00.
		i.putExtra("totalPrice", "100");
		i.putExtra("couponPrice", "30.00");
		OrderCardActivity card = open(OrderCardActivity.class, i);
		assertEquals("已用完", text(row(card, 3), R.id.itemStatus));
		// Row 3 is the card with a zero balance. Tapping it neither sets a result nor finishes the
		// screen.
		click(card, 3);
		assertFalse(card.isFinishing());
		click(card, 2);
		// Row 2's card is capped, so the result carries 70.00 and not its full balance.
		assertEquals("70.00", shadowOf(card).getResultIntent().getStringExtra("cardPrice"));
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

		// The server caps the card the same way and keeps the rest on it.
		store().coupons.get(0).owner = u;
		put("32", "皮包", "80", "1");
		OrderActivity order = order();
		// Sets the coupon, the card, their amounts and the address straight on the order screen's
		// fields, in place of going through the picker screens.
		order.couponID = String.valueOf(store().coupons.get(0).id);
		order.couponPrice = new BigDecimal("10.00");
		order.cardID = String.valueOf(store().cards.get(0).id);
		order.cardPrice = new BigDecimal("70.00");
		order.address = "学院路";
		pickTime(order, 1, 10);
		// The item at 80 with discount 0, less the 10 coupon and the 70 card, leaves nothing due.
		assertEquals("0元", text(row(order, 11), R.id.itemContent));
		row(order, 12).findViewById(R.id.itemButton).performClick();
		settle();
		Store.Order saved = store().orders.get(0);
		assertEquals(0, saved.cardAmount.compareTo(new BigDecimal("70")));
		// The server takes only 70 from the card and leaves 30 on it.
		assertEquals(0, store().cards.get(0).balance.compareTo(new BigDecimal("30")));
		OrderPaymentActivity pay = open(OrderPaymentActivity.class, next());
		assertEquals("0元", text(row(pay, 1), R.id.itemContent));
	}
}
