/*
 * Exercises the personal-centre screens of the gerenzhongxin package. These cover profile edits,
 * password and phone checks, company codes, gift cards, coupons, balance, points and recharge.
 * Helpers imported from FragOrdersTest create the user, open screens and read views. Checks run
 * against the Store behind ServerBase and the recording WXAPIFactory. submit types value pairs
 * into fields and taps a button, so one call drives a whole form. Because WXAPIFactory's installed
 * flag is static, it is cleared after every test.
 */
package com.teltenex.laundry;

import static com.teltenex.laundry.FragOrdersTest.PHONE;
import static com.teltenex.laundry.FragOrdersTest.calls;
import static com.teltenex.laundry.FragOrdersTest.dialog;
import static com.teltenex.laundry.FragOrdersTest.eq;
import static com.teltenex.laundry.FragOrdersTest.next;
import static com.teltenex.laundry.FragOrdersTest.open;
import static com.teltenex.laundry.FragOrdersTest.prefs;
import static com.teltenex.laundry.FragOrdersTest.row;
import static com.teltenex.laundry.FragOrdersTest.tap;
import static com.teltenex.laundry.FragOrdersTest.text;
import static com.teltenex.laundry.FragOrdersTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.byl.datepicker.wheelview.WheelView;
import com.teltenex.laundry.gerenzhongxin.Chongzhi;
import com.teltenex.laundry.gerenzhongxin.Genggaimima;
import com.teltenex.laundry.gerenzhongxin.Genghuanchenghu;
import com.teltenex.laundry.gerenzhongxin.Genghuandizhi;
import com.teltenex.laundry.gerenzhongxin.GenghuanshoujihaoActivity;
import com.teltenex.laundry.gerenzhongxin.GerenzhongxinActivity;
import com.teltenex.laundry.gerenzhongxin.Gongsidaima;
import com.teltenex.laundry.gerenzhongxin.Lipinka;
import com.teltenex.laundry.gerenzhongxin.Wodejifen;
import com.teltenex.laundry.gerenzhongxin.Wodejifen_mingxi;
import com.teltenex.laundry.gerenzhongxin.Youhuiquan;
import com.teltenex.laundry.gerenzhongxin.Yue;
import com.teltenex.laundry.server.Store;
import com.teltenex.laundry.wxapi.WebActPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

/** G5-G7: profile, company code, gift cards, coupons, balance, points and recharge. */
public class FragAccountTest extends ServerBase {
	static final String NEW_PHONE = "13900000009";

	@After
	public void noWeixin() {
		// pointsAndRecharge turns the flag on, and without this reset later tests would see WeChat
		// as installed.
		WXAPIFactory.setWXAppInstalled(false);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the values into the fields (id, text, id, text, ...) and taps the button. */
	static void submit(Activity a, int button, Object... fields) throws Exception {
		// Fields come as id/text pairs. For example, (A, "x", B, "y") types "x" into A and "y"
		// into B. An odd count throws ArrayIndexOutOfBoundsException, and a wrong type throws
		// ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			type(a, (Integer) fields[i], (String) fields[i + 1]);
		}
		// Tapping comes last, so the button's handler reads the values just typed.
		tap(a.findViewById(button));
	}

	/** G5: phone by SMS code, name, address and password are stored and shown on return. */
	@Test
	public void profileChangesAreStoredAndShown() throws Exception {
		Store.User u = user();
		u.name = "张三";
		ActivityController<GerenzhongxinActivity> c = Robolectric.buildActivity(GerenzhongxinActivity.class).setup();
		calls();
		GerenzhongxinActivity g = c.get();
		assertEquals(PHONE, text(g, R.id.tel));
		assertEquals("张三", text(g, R.id.name));
		assertEquals(FragOrdersTest.ADDRESS, text(g, R.id.address));

		g.findViewById(R.id.btn).performClick();
		// The intent started by the tapped button is used to build the phone screen.
		GenghuanshoujihaoActivity p = open(GenghuanshoujihaoActivity.class, next());
		submit(p, R.id.getCAPTCHAN, R.id.edit_text, NEW_PHONE);
		assertEquals("发送成功", dialog());
		// Binds with the code the server stored for the new phone.
		submit(p, R.id.ok, R.id.edit_text2, store().smsCodes.get(NEW_PHONE));
		assertEquals("绑定成功", dialog());
		assertEquals(NEW_PHONE, u.phone);
		// The saved user name follows the new phone, so later requests use it.
		assertEquals(NEW_PHONE, prefs("uname").getString("uname", ""));

		g.findViewById(R.id.btn1).performClick();
		submit(open(Genghuanchenghu.class, next()), R.id.ok, R.id.edit_text2, "李四");
		assertEquals("修改成功", dialog());
		g.findViewById(R.id.btn2).performClick();
		Genghuandizhi a = open(Genghuandizhi.class, next());
		assertEquals(FragOrdersTest.ADDRESS, text(a, R.id.edit_text2));
		submit(a, R.id.ok, R.id.edit_text2, "朝阳区建国路8号");
		g.findViewById(R.id.btn3).performClick();
		submit(open(Genggaimima.class, next()), R.id.ok, R.id.oldpwd, "secret1", R.id.newpwd, "secret2",
				R.id.truepwd, "secret2");
		assertEquals("修改成功", dialog());
		assertEquals("secret2", u.password);

		// The profile refreshes on resume and shows all the edits made above.
		c.pause().resume();
		calls();
		assertEquals(NEW_PHONE, text(g, R.id.tel));
		assertEquals("李四", text(g, R.id.name));
		assertEquals("朝阳区建国路8号", text(g, R.id.address));
	}

	/** The new passwords must agree and the old one must match; a wrong SMS code keeps the phone. */
	@Test
	public void passwordAndPhoneChecks() throws Exception {
		Store.User u = user();
		Genggaimima m = open(Genggaimima.class);
		submit(m, R.id.ok, R.id.oldpwd, "secret1", R.id.newpwd, "secret2", R.id.truepwd, "secret3");
		assertEquals("请输入相同的新密码", dialog());
		// newpwd is not retyped and still holds "secret2". The new passwords now agree, so the
		// request reaches the old-password check.
		submit(m, R.id.ok, R.id.oldpwd, "wrong11", R.id.truepwd, "secret2");
		assertEquals("原始密码错误！", dialog());
		assertEquals("secret1", u.password);

		GenghuanshoujihaoActivity p = open(GenghuanshoujihaoActivity.class);
		submit(p, R.id.getCAPTCHAN, R.id.edit_text, NEW_PHONE);
		// A code the server never sent is refused and the phone is unchanged.
		submit(p, R.id.ok, R.id.edit_text2, "000000");
		assertEquals("验证码不正确", dialog());
		// The code field still holds the wrong code. The same-number message comes back, showing
		// that check is reached with it in place.
		submit(p, R.id.ok, R.id.edit_text, PHONE);
		assertEquals("新号码不能跟原号码一样", dialog());
		assertEquals(PHONE, u.phone);
		assertEquals(PHONE, prefs("uname").getString("uname", ""));
	}

	/** G6: a known company code is taken; a gift card and a coupon are activated by code and listed;
	 * Yue shows the balance. */
	@Test
	public void companyCodeCardsCouponsAndBalance() throws Exception {
		Store.User u = user();
		u.balance = new BigDecimal("12.50");
		submit(open(Gongsidaima.class), R.id.haode, R.id.edText, "TX2015");
		assertEquals("激活成功", dialog());
		assertEquals("腾特公司", u.company);
		assertEquals(2, u.discount);

		Lipinka l = open(Lipinka.class);
		submit(l, R.id.jihuo, R.id.text_lpk, "LPK100");
		assertEquals("激活成功", dialog());
		// Activation assigns the first card to the user, and the list then shows its code and
		// balance.
		assertEquals(u, store().cards.get(0).owner);
		assertEquals("礼品卡：LPK100", text(row(l, 0), R.id.grjf_titl));
		// The balance text spans two lines.
		assertEquals("余额\n￥100元", text(row(l, 0), R.id.grjf_fensh));

		Youhuiquan y = open(Youhuiquan.class);
		submit(y, R.id.jihuo, R.id.text_yhq, "YHQ20");
		assertEquals("激活成功", dialog());
		assertEquals(u, store().coupons.get(1).owner);
		assertEquals("20元洗衣券", text(row(y, 0), R.id.yhq_title));
		assertEquals("未使用", text(row(y, 0), R.id.yhq_state));

		// The balance screen shows the 12.50 set on the user.
		assertEquals("￥12.50", text(open(Yue.class), R.id.yue_balance));
	}

	/** Unknown codes are refused with the messages; spent cards and used coupons are no picks. */
	@Test
	public void unknownCodesAndSpentPicksAreRefused() throws Exception {
		Store.User u = user();
		submit(open(Gongsidaima.class), R.id.haode, R.id.edText, "NOPE");
		assertEquals("公司代码不存在", dialog());
		assertEquals("", u.company);
		Lipinka l = open(Lipinka.class);
		submit(l, R.id.jihuo, R.id.text_lpk, "LPK999");
		assertEquals("该礼品卡无效", dialog());
		// Gives the second card to another user, so activating LPK50 is refused as already
		// activated.
		store().cards.get(1).owner = store().addUser("13700000001", "x");
		submit(l, R.id.jihuo, R.id.text_lpk, "LPK50");
		assertEquals("该礼品卡已经激活", dialog());
		submit(open(Youhuiquan.class), R.id.jihuo, R.id.text_yhq, "YHQ99");
		assertEquals("该优惠券无效", dialog());

		// Owned but unusable entries: a card with no balance and a coupon with status 1.
		Store.Card card = store().cards.get(0);
		card.owner = u;
		card.balance = BigDecimal.ZERO;
		Store.Coupon coupon = store().coupons.get(0);
		coupon.owner = u;
		coupon.status = 1;
		// The "use" extra opens each list in pick mode; the same intent is retargeted for each
		// class in turn.
		Intent pick = new Intent().putExtra("use", "yes");
		for (Class<? extends android.app.ListActivity> c : new Class[] { Lipinka.class, Youhuiquan.class }) {
			android.app.ListActivity a = open(c, pick.setClass(l, c));
			// Each list still shows its entry.
			assertEquals(1, a.getListView().getAdapter().getCount());
			a.getListView().performItemClick(null, 0, 0);
			// Tapping the spent entry does not finish the screen, so nothing is picked.
			assertFalse(a.isFinishing());
		}
	}

	/** G7: points total and history, the details screen's list, and recharge tiers on the wheel:
	 * WeChat and Alipay stay unpaid. */
	@Test
	public void pointsAndRecharge() throws Exception {
		Store.User u = user();
		u.points = 320;
		Store.PointsEntry e = new Store.PointsEntry();
		e.user = u;
		e.content = "洗衣赠送积分";
		e.integral = 20;
		e.plus = true;
		// The added history entry has plus set, which makes the first row read "+20".
		store().points.add(e);
		Wodejifen j = open(Wodejifen.class);
		assertEquals("320", text(j, R.id.zongjifen));
		assertEquals("洗衣赠送积分", text(row(j, 0), R.id.grjf_title));
		assertEquals("+20", text(row(j, 0), R.id.grjf_fenshu));
		assertEquals(4, open(Wodejifen_mingxi.class).getListView().getAdapter().getCount());

		Chongzhi c = open(Chongzhi.class);
		assertEquals(PHONE, text(c, R.id.tel));
		// The first tier is selected when the screen opens.
		assertEquals("充100元 (送10)", text(c, R.id.backPrice));
		c.findViewById(R.id.chongzhi_xuanzejine).performClick();
		((WheelView) c.findViewById(R.id.year)).setCurrentItem(1);
		c.findViewById(R.id.ok).performClick();
		assertEquals("充300元 (送45)", text(c, R.id.backPrice));
		tap(c.findViewById(R.id.topUp));
		// Before WeChat counts as installed, top-up stops at the message and sends no request.
		assertEquals("该功能需要安装微信", dialog());
		WXAPIFactory.setWXAppInstalled(true);
		tap(c.findViewById(R.id.topUp));
		// The server's reply fields reach the recorded PayReq.
		assertEquals("1900000109", ((PayReq) WXAPIFactory.lastRequest).partnerId);
		assertTrue(((PayReq) WXAPIFactory.lastRequest).prepayId.endsWith("r2"));
		// The next started intent carries fragid "3".
		assertEquals("3", next().getStringExtra("fragid"));
		// Choosing the second option makes top-up open the server's web page in WebActPay instead.
		c.findViewById(R.id.chongzhi_yuan2).performClick();
		tap(c.findViewById(R.id.topUp));
		Intent web = next();
		assertEquals(WebActPay.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/alipay/recharge.htm?id=2"));
		// No path credits the balance, since neither payment completes.
		eq("0", u.balance);
	}

	/** With no tiers (none served, or not yet loaded) the picker's OK and top-up keep the screen. */
	@Test
	public void rechargeWithoutTiersKeepsTheScreen() throws Exception {
		user();
		// The server serves an empty tier list.
		store().seed.put("recharge", new org.json.JSONArray());
		Chongzhi c = open(Chongzhi.class);
		c.findViewById(R.id.chongzhi_xuanzejine).performClick();
		c.findViewById(R.id.ok).performClick();
		// With no tiers, OK leaves the bottom buttons hidden.
		assertEquals(android.view.View.GONE, c.findViewById(R.id.bottom_buttons).getVisibility());
		tap(c.findViewById(R.id.topUp));
		// Top-up without a tier leaves the screen open.
		assertFalse(c.isFinishing());
	}

	/** Mobile numbers of the 14x, 16x, 17x and 19x ranges get a code and are bound. */
	@Test
	public void phoneTakesEveryMobileRange() throws Exception {
		Store.User u = user();
		GenghuanshoujihaoActivity p = open(GenghuanshoujihaoActivity.class);
		// Each range gets its own code, and each request shows the sent message.
		for (String phone : new String[] { "14700000001", "16600000001", "17700000001", "19900000001" }) {
			submit(p, R.id.getCAPTCHAN, R.id.edit_text, phone);
			assertEquals("发送成功", dialog());
		}
		// Only the last number is bound, using the code stored for it.
		submit(p, R.id.ok, R.id.edit_text2, store().smsCodes.get("19900000001"));
		assertEquals("绑定成功", dialog());
		assertEquals("19900000001", u.phone);
	}
}
