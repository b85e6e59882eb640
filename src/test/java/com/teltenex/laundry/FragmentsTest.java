/*
 * Exercises the tabbed main screen, the catalogue, the basket, login, registration, password reset
 * and the account under Robolectric against the store from store(), checking both what the views
 * show and what reaches the store and the clothes and uname prefs. start builds an activity from
 * key/value extras and lets its first server calls settle, and tab and the click helpers then
 * drive the UI. serverDown and answer make calls fail or return chosen text, and
 * LaundryServer.start registers the normal answers again. Started activities are popped one at a
 * time from the application's start queue.
 */
package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.teltenex.laundry.fragment.AddressFragment;
import com.teltenex.laundry.fragment.FindFragment;
import com.teltenex.laundry.fragment.WeiXinFragment;
import com.teltenex.laundry.gerenzhongxin.Chongzhi;
import com.teltenex.laundry.server.LaundryServer;
import com.teltenex.laundry.server.Store;
import com.teltenex.laundry.xiyilan.SheChiPin;
import com.teltenex.laundry.xiyilan.TiJiaoYiDan;
import com.teltenex.laundry.xiyilan.Xiyilan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;

/**
 * Native graphics mode gives real bitmaps, which the banner test reads pixels from.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentsTest extends ServerBase {
	/**
	 * Phone of the user that loggedIn registers; accounts that must not exist use other numbers.
	 */
	private static final String PHONE = "13800000001";

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A registered user that the fragment screens hold in prefs uname. */
	private static Store.User loggedIn() {
		// Writing the phone to uname is all it takes to log the screens in; no login call is made.
		Store.User u = store().addUser(PHONE, "secret1");
		prefs("uname").edit().putString("uname", PHONE).commit();
		return u;
	}

	/**
	 * Extras come as key, value pairs, so an odd count would read past the end of the array;
	 * settle waits for the calls the new screen makes on start.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> cls, String... extras) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		settle();
		return c;
	}

	private static <T extends Activity> T open(Class<T> cls, String... extras) throws Exception {
		return start(cls, extras).get();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> cls) {
		assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * The fragment in the main screen's container, which tells the tests which tab is showing.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Stores pieces in the cart prefs the way Xiyilan does, one object per piece. */
	private static void cart(String key, String json, int pieces) throws Exception {
		// Appends copies of json to the key's array; each piece is its own object, so piece counts
		// equal array lengths.
		JSONArray a = new JSONArray(prefs("clothes").getString(key, "[]"));
		for (int i = 0; i < pieces; i++) {
			a.put(new JSONObject(json));
		}
		prefs("clothes").edit().putString(key, a.toString()).commit();
	}

	/** The first row of the catalogue's first page (the adapter keeps one row per position). */
	private static View firstRow(Xiyilan x) throws Exception {
		// The pager adds its pages after creation, so the test polls for them; the first child is
		// the first page's list, and row 0 is built fresh from its adapter.
		final ViewGroup pager = (ViewGroup) x.findViewById(R.id.viewPager);
		waitFor(() -> pager.getChildCount() > 0);
		ListView page = (ListView) pager.getChildAt(0);
		return page.getAdapter().getView(0, null, page);
	}

	/** Clicks a tab of MainActivity and carries out its switch at once. */
	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Tab clicks commit fragment transactions asynchronously, and running them here lets the
		// test switch tabs several times before any answer arrives.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/** The server answers the path with the text until the next start registers its calls again. */
	private static void answer(String path, String text) {
		((LaundryServer) System.getProperties().remove(LaundryServer.class.getName())).path(path, r -> text);
	}

	/**
	 * One plain-wash shirt piece at 13.5 with cid 11, in the form the catalogue stores.
	 */
	private static final String SHIRT = "{\"price\":\"13.5\",\"name\":\"衬衫\",\"isJingXi\":\"no\",\"cid\":\"11\"}";

	// F1
	@Test
	public void mainOpensOnHomeAndFragidSelectsBasketOrAccount() throws Exception {
		// No fragid opens home, fragid 2 opens the basket fragment and 3 the account fragment; the
		// basket tab then switches to the basket.
		assertTrue(shown(open(MainActivity.class)) instanceof WeiXinFragment);
		assertTrue(shown(open(MainActivity.class, "fragid", "2")) instanceof AddressFragment);
		MainActivity main = open(MainActivity.class, "fragid", "3");
		assertTrue(shown(main) instanceof FindFragment);
		main.findViewById(R.id.tab_basket).performClick();
		settle();
		assertTrue(shown(main) instanceof AddressFragment);
	}

	// F2
	@Test
	public void homeShowsTwoBannersItsTilesAndAskToUpdateOnlyForAHigherVersion() throws Exception {
		MainActivity main = open(MainActivity.class);
		final ImageView b1 = (ImageView) main.findViewById(R.id.banner1);
		final ImageView b2 = (ImageView) main.findViewById(R.id.banner2);
		// Picasso batches its results after a delay on the clock, so the clock is moved on.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return b1.getDrawable() != null && b2.getDrawable() != null;
		});
		// While the store's version is not raised, home shows no upgrade dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Different pixels show that the two banners hold different images.
		assertNotEquals(((BitmapDrawable) b1.getDrawable()).getBitmap().getPixel(1, 1),
				((BitmapDrawable) b2.getDrawable()).getBitmap().getPixel(1, 1));
		b2.performClick();
		Intent web = nextStarted();
		// The web screen gets the url of the second seeded banner.
		assertEquals(store().seed.getJSONArray("banners").getJSONObject(1).getString("url"), web.getStringExtra("url"));

		// Each tile starts the catalogue with its own extras; each expected string joins andaixi,
		// Item and jingxi, so yes0no means by bag, item 0 and no fine wash.
		int[] tiles = { R.id.andaixi, R.id.anjianxi, R.id.xixie, R.id.chaunglian, R.id.jingxi };
		String[] extras = { "yes0no", "no0no", "no3no", "no4no", "no0yes" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Intent x = nextStarted();
			assertEquals(Xiyilan.class.getName(), x.getComponent().getClassName());
			assertEquals(extras[i], x.getStringExtra("andaixi") + x.getStringExtra("Item") + x.getStringExtra("jingxi"));
		}
		main.findViewById(R.id.shechipin).performClick();
		assertStarted(SheChiPin.class);
		// Recharge and one-click order need a login: logged out they start NoLog, and after
		// loggedIn recharge opens its own screen.
		main.findViewById(R.id.chongzhi).performClick();
		assertStarted(NoLog.class);
		main.findViewById(R.id.yijianxiadan).performClick();
		assertStarted(NoLog.class);
		loggedIn();
		main.findViewById(R.id.chongzhi).performClick();
		assertStarted(Chongzhi.class);

		// Raising the store's version makes a newly opened home show the upgrade dialog.
		store().version = 2;
		open(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	// F3
	@Test
	public void catalogueAddsPiecesAndBagsToTheTotalAndGoesToCheckout() throws Exception {
		Xiyilan x = open(Xiyilan.class, "andaixi", "no", "Item", "0", "jingxi", "no", "shechipin", "no");
		View shirt = firstRow(x);
		assertEquals("衬衫", text(shirt, R.id.title));
		assertEquals("￥13.5", text(shirt, R.id.price));
		// The plus icon starts the row's counter, and two pluses with one minus leave 1 piece.
		shirt.findViewById(R.id.jiahao).performClick();
		shirt.findViewById(R.id.xiyilanjia).performClick();
		shirt.findViewById(R.id.xiyilanjia).performClick();
		shirt.findViewById(R.id.xiyilanjian).performClick();
		assertEquals("1", text(shirt, R.id.xiyilanNumber));

		// The by-bag button loads the bag price from the server, hence the settle.
		x.findViewById(R.id.xiyilan_andaixi).performClick();
		settle();
		assertEquals("¥39", text(x.getWindow().getDecorView(), R.id.bagPrice));
		x.findViewById(R.id.xiyilanjia).performClick();
		x.findViewById(R.id.xiyilanjia).performClick();
		x.findViewById(R.id.xiyilanjian).performClick();
		// 52.5 is one shirt at 13.5 plus one bag at 39, and num counts both of those 2 pieces.
		assertEquals("52.5", text(x.getWindow().getDecorView(), R.id.xiyilan_jiage));
		assertEquals("2", text(x.getWindow().getDecorView(), R.id.num));

		// Going on without a login starts NoLog; once logged in, the same button starts checkout.
		x.findViewById(R.id.ok).performClick();
		assertStarted(NoLog.class);
		loggedIn();
		x.findViewById(R.id.ok).performClick();
		assertStarted(TiJiaoYiDan.class);
	}

	// F4
	@Test
	public void basketSyncsWithTheServerChangesDeletesClearsAndChecksOut() throws Exception {
		// Three shirts and one bag in prefs become two basket rows, and the server cart for this
		// user is synced to the same two rows.
		Store.User u = loggedIn();
		cart("clothes", SHIRT, 3);
		// The bag is stored with price 0, but the basket shows the server's 39.
		cart("bag", "{\"price\":\"0\",\"name\":\"bag\",\"cid\":\"999919\"}", 1);
		ActivityController<MainActivity> c = start(MainActivity.class, "fragid", "2");
		MainActivity main = c.get();
		final AddressFragment basket = (AddressFragment) shown(main);
		waitFor(() -> basket.getListAdapter() != null);
		ListView list = basket.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("按袋洗", text(row, R.id.name));
		assertEquals("￥39", text(row, R.id.price));
		assertEquals(2, store().carts.get(u).length());
		assertEquals("4", text(main.getWindow().getDecorView(), R.id.basket_num));

		// Tapping a row's count opens the number wheel; confirming item 4 sets the shirt row's num
		// to 4 on the server, and the badge updates.
		list.getAdapter().getView(0, null, list).findViewById(R.id.num).performClick();
		((WheelView) main.findViewById(R.id.year)).setCurrentItem(4);
		main.findViewById(R.id.ok).performClick();
		settle();
		assertEquals("衬衫", store().carts.get(u).getJSONObject(0).getString("name"));
		assertEquals("4", store().carts.get(u).getJSONObject(0).getString("num"));
		assertEquals("6", text(main.getWindow().getDecorView(), R.id.basket_num));

		list = basket.getListView();
		// Clicking the bag row asks for confirmation, and the positive button deletes the row from
		// both the server cart and the list.
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, store().carts.get(u).length());
		assertEquals(1, basket.getListView().getAdapter().getCount());

		// Checkout starts TiJiaoYiDan; clearing then empties the plain cart key and shows the
		// empty view with no badge.
		main.findViewById(R.id.jiesuan).performClick();
		assertStarted(TiJiaoYiDan.class);
		main.findViewById(R.id.qingkong).performClick();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.basketNull).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.basket_num).getVisibility());
		assertEquals("", prefs("clothes").getString("clothes", ""));

		// Back from the catalogue with a piece, the basket shows its list again.
		main.findViewById(R.id.gogo).performClick();
		assertStarted(Xiyilan.class);
		cart("clothes", SHIRT, 1);
		// Pausing and resuming makes the basket reload the piece added in prefs and sync it again.
		c.pause().resume();
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.basketNull).getVisibility());
		assertEquals(View.VISIBLE, basket.getListView().getVisibility());
		assertEquals(1, store().carts.get(u).getJSONObject(0).getInt("num") + 1);
	}

	// F5
	@Test
	public void noLogLogsInAndRegistereAndForgotPasswordWorkBySmsCode() throws Exception {
		store().addUser(PHONE, "secret1");
		// A wrong password shows the error dialog; the right one writes the phone to uname and
		// finishes the login screen.
		NoLog login = open(NoLog.class);
		((EditText) login.findViewById(R.id.phonenum_login)).setText(PHONE);
		((EditText) login.findViewById(R.id.pwd_login)).setText("wrong");
		login.findViewById(R.id.login_login).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("登陆账户或密码错误", dialogMessage());
		((EditText) login.findViewById(R.id.pwd_login)).setText("secret1");
		login.findViewById(R.id.login_login).performClick();
		settle();
		assertEquals(PHONE, prefs("uname").getString("uname", ""));
		assertTrue(login.isFinishing());

		// uname is cleared so the registration path starts logged out.
		prefs("uname").edit().clear().commit();
		login.findViewById(R.id.register_login).performClick();
		assertStarted(Registere.class);
		Registere reg = open(Registere.class);
		// The register screen has no phnum_register view; its phone field is phonenum, which the
		// reset screen uses too.
		assertNull(reg.findViewById(R.id.phnum_register));
		String phone = "13900000002";
		((EditText) reg.findViewById(R.id.phonenum)).setText(phone);
		reg.findViewById(R.id.getVerif).performClick();
		// settle lets the code request finish, so the store holds the code that is typed in next.
		settle();
		((EditText) reg.findViewById(R.id.Verif)).setText(store().smsCodes.get(phone));
		((EditText) reg.findViewById(R.id.passwrod)).setText("pass22");
		reg.findViewById(R.id.Regiser).performClick();
		settle();
		// Registration stores the password and logs the new phone in.
		assertEquals("pass22", store().user(phone).password);
		assertEquals(phone, prefs("uname").getString("uname", ""));
		assertTrue(reg.isFinishing());

		prefs("uname").edit().clear().commit();
		// The forgot link sits on the login screen opened earlier.
		login.findViewById(R.id.wjmms_login).performClick();
		assertStarted(ForgotPassword.class);
		ForgotPassword forgot = open(ForgotPassword.class);
		assertNull(forgot.findViewById(R.id.phonenum_forget));
		((EditText) forgot.findViewById(R.id.phonenum)).setText(PHONE);
		forgot.findViewById(R.id.getVerif).performClick();
		settle();
		((EditText) forgot.findViewById(R.id.Verif)).setText(store().smsCodes.get(PHONE));
		((EditText) forgot.findViewById(R.id.passwrod)).setText("new333");
		forgot.findViewById(R.id.Regiser).performClick();
		settle();
		// The reset changes the existing user's password and logs that phone in.
		assertEquals("new333", store().user(PHONE).password);
		assertEquals(PHONE, prefs("uname").getString("uname", ""));
	}

	// F6
	@Test
	public void accountShowsTheUsersDataItsLinksAndLogsOut() throws Exception {
		Store.User u = loggedIn();
		// Account data the tab must show: address, discount, a balance formatted to two decimals,
		// points and one owned coupon.
		u.address = "朝阳路1号";
		u.discount = 2;
		u.balance = new BigDecimal("12.5");
		u.points = 30;
		store().coupons.get(0).owner = u;
		MainActivity main = open(MainActivity.class, "fragid", "3");
		final View v = main.getWindow().getDecorView();
		// The account fields are filled after its server call, so the phone label is polled.
		waitFor(() -> text(v, R.id.tle).length() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.nolog).getVisibility());
		assertEquals(PHONE, text(v, R.id.tle));
		assertEquals("朝阳路1号", text(v, R.id.address));
		assertEquals("0.6", text(v, R.id.discount));
		assertEquals("￥12.50", text(v, R.id.balance));
		assertEquals("30", text(v, R.id.jf));
		assertEquals("1张", text(v, R.id.yhq));

		// links and screens are parallel arrays: each link must start the gerenzhongxin screen at
		// the same index.
		int[] links = { R.id.yue, R.id.btn1, R.id.btn2, R.id.btn_youhuiquan, R.id.btn_lipinka, R.id.btn_gongsidaima,
				R.id.btn_xiyidan, R.id.btn_chongzhi };
		String[] screens = { "Yue", "GerenzhongxinActivity", "Wodejifen", "Youhuiquan", "Lipinka", "Gongsidaima",
				"Wodexiyidan", "Chongzhi" };
		for (int i = 0; i < links.length; i++) {
			main.findViewById(links[i]).performClick();
			assertEquals("com.teltenex.laundry.gerenzhongxin." + screens[i], nextStarted().getComponent().getClassName());
		}

		// Logout empties uname and shows home; the account tab then shows the logged-out panel,
		// whose login starts NoLog.
		main.findViewById(R.id.logout).performClick();
		settle();
		assertEquals("", prefs("uname").getString("uname", ""));
		assertTrue(shown(main) instanceof WeiXinFragment);
		main.findViewById(R.id.tab_account).performClick();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.nolog).getVisibility());
		main.findViewById(R.id.login).performClick();
		assertStarted(NoLog.class);
	}

	// Home without answers (a tap on the banner then opens nothing), left before its answers, and
	// downloading an update under one popup.
	@Test
	public void homeSurvivesFailedAndLateAnswersAndDownloadsUnderOnePopup() throws Exception {
		// Starts on the basket so that home is entered only after the server is down.
		MainActivity main = open(MainActivity.class, "fragid", "2");
		serverDown();
		tab(main, R.id.tab_home);
		settle();
		assertEquals("网络连接失败", dialogMessage());
		// With no banner data from the failed call, tapping a banner starts nothing.
		main.findViewById(R.id.banner1).performClick();
		assertNull(nextStarted());

		// With the server back up, home and then the basket are entered before home's answers
		// arrive, and the late answers must leave the basket showing.
		LaundryServer.start();
		tab(main, R.id.tab_home);
		tab(main, R.id.tab_basket);
		settle();
		assertTrue(shown(main) instanceof AddressFragment);

		store().version = 2;
		// The version url points at a path answered with 100000 x characters, which serves as the
		// apk body.
		store().seed.getJSONObject("version").put("url", "http://127.0.0.1:8765/big.apk");
		answer("/big.apk", new String(new char[100000]).replace('\0', 'x'));
		tab(main, R.id.tab_home);
		waitFor(() -> "软件升级".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Confirming the upgrade starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The test polls until the downloaded file no longer exists at its update path under
		// external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "laundryapp/update/laundry.apk");
		waitFor(() -> !apk.exists());
		assertFalse(apk.exists());
		// After the download the popup must be closed, and at most one progress dialog with the
		// downloading text may have been shown.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.filter(d -> byText(d.getWindow().getDecorView(), "正在下载...") != null).count() <= 1);
	}

	// The basket keeps its pieces on an answer that is no list; basket and account survive
	// answers and failures that come after they are left.
	@Test
	public void basketAndAccountSurviveUnreadableFailedAndLateAnswers() throws Exception {
		// The cart call answers with html instead of a JSON list.
		cart("clothes", SHIRT, 3);
		answer("/app/APICartURL", "<html>error</html>");
		MainActivity main = open(MainActivity.class, "fragid", "2");
		// The unreadable answer leaves the three local pieces in prefs and one row in the basket.
		assertEquals(3, new JSONArray(prefs("clothes").getString("clothes", "[]")).length());
		assertEquals(1, ((AddressFragment) shown(main)).getListView().getAdapter().getCount());

		// Restarting registers the normal answers again; the quick tab switches leave each screen
		// before its answers come.
		LaundryServer.start();
		tab(main, R.id.tab_account);
		tab(main, R.id.tab_basket);
		tab(main, R.id.tab_account);
		settle();
		// Logged in and then with the server down, the switches raise failed calls after their
		// screens are left; the basket must still be showing, with the network message.
		loggedIn();
		serverDown();
		tab(main, R.id.tab_basket);
		tab(main, R.id.tab_account);
		tab(main, R.id.tab_basket);
		settle();
		assertTrue(shown(main) instanceof AddressFragment);
		assertEquals("网络连接失败", dialogMessage());
	}

	// Rules: the basket groups pieces by item and wash, and the server joins rows, sets its own
	// prices, drops unknown items and keeps only a known user's cart.
	@Test
	public void cartGroupingAndCounts() throws Exception {
		// Two plain shirts, one piece with the unknown cid 999, one fine-wash shirt and two bags
		// at price 0.
		cart("clothes", SHIRT, 2);
		cart("clothes", "{\"price\":\"1\",\"name\":\"x\",\"isJingXi\":\"no\",\"cid\":\"999\"}", 1);
		cart("JXclothes", "{\"price\":\"27\",\"name\":\"衬衫\",\"isJingXi\":\"yes\",\"cid\":\"11\"}", 1);
		cart("bag", "{\"price\":\"0\",\"name\":\"bag\",\"cid\":\"999919\"}", 2);
		MainActivity main = open(MainActivity.class, "fragid", "2");
		final AddressFragment basket = (AddressFragment) shown(main);
		waitFor(() -> basket.getListAdapter() != null);
		ListView list = basket.getListView();
		// Three rows: plain and fine-wash shirts are grouped apart, and the unknown item is
		// dropped.
		assertEquals(3, list.getAdapter().getCount());
		// Each expected string joins name, price and count, for example the plain shirt at ￥13.5
		// with count 2 and the bag at ￥39 with count 2.
		String[] rows = { "衬衫(普洗)￥13.52", "衬衫(精洗)￥271", "按袋洗￥392" };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], text(row, R.id.name) + text(row, R.id.price) + text(row, R.id.num));
		}
		// Prefs are rewritten from the server: the two bags are now priced 39, and the plain key
		// holds only the two known shirts.
		assertEquals(2, new JSONArray(prefs("clothes").getString("bag", "")).length());
		assertEquals("39", new JSONArray(prefs("clothes").getString("bag", "")).getJSONObject(0).getString("price"));
		assertEquals(2, new JSONArray(prefs("clothes").getString("clothes", "")).length());
		// No user is logged in, so the server keeps no cart.
		assertTrue(store().carts.isEmpty());
	}

	// Rules: the catalogue's price and discount labels follow the wash and the user's discount.
	@Test
	public void catalogueLabelsFollowWashAndLogin() throws Exception {
		// Fine wash without a login shows 27 against an original 30; a logged-in user with
		// discount 2 on plain wash sees 13.5 against 15, with the discount label changing along
		// with them.
		Xiyilan x = open(Xiyilan.class, "andaixi", "no", "Item", "0", "jingxi", "yes", "shechipin", "no");
		View shirt = firstRow(x);
		assertEquals("￥27" + "原价￥30" + "9折", text(shirt, R.id.price) + text(shirt, R.id.yuanjia)
				+ text(shirt, R.id.discount));

		loggedIn().discount = 2;
		x = open(Xiyilan.class, "andaixi", "no", "Item", "0", "jingxi", "no", "shechipin", "no");
		shirt = firstRow(x);
		assertEquals("￥13.5" + "原价￥15" + "5.4折", text(shirt, R.id.price) + text(shirt, R.id.yuanjia)
				+ text(shirt, R.id.discount));
	}

	// Rules: minus on a row's zero count leaves the cart alone; catalogue and bag price calls
	// that get no answer show the network message.
	@Test
	public void catalogueMinusAtZeroKeepsTheCartAndFailedCallsShowAMessage() throws Exception {
		cart("clothes", SHIRT, 1);
		Xiyilan x = open(Xiyilan.class, "andaixi", "no", "Item", "0", "jingxi", "no", "shechipin", "no");
		View shirt = firstRow(x);
		// Plus starts the counter and minus brings it back to 0; the cart's existing piece is
		// kept, and the total count stays 1.
		shirt.findViewById(R.id.jiahao).performClick();
		shirt.findViewById(R.id.xiyilanjian).performClick();
		assertEquals("0", text(shirt, R.id.xiyilanNumber));
		assertEquals(1, new JSONArray(prefs("clothes").getString("clothes", "")).length());
		assertEquals("1", text(x.getWindow().getDecorView(), R.id.num));

		// With the server down, a newly opened catalogue fails its load and shows the network
		// message.
		serverDown();
		open(Xiyilan.class, "andaixi", "no", "Item", "0", "jingxi", "no", "shechipin", "no");
		assertEquals("网络连接失败", dialogMessage());
		// The held dialog proves that the bag-price tap on the first catalogue raised a new
		// message.
		Object shown = ShadowAlertDialog.getLatestAlertDialog();
		x.findViewById(R.id.xiyilan_andaixi).performClick();
		settle();
		assertTrue(shown != ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("网络连接失败", dialogMessage());
	}

	// Rules: the server refuses a code for a registered phone on register and for an unknown
	// one on reset, and a wrong code registers nobody.
	@Test
	public void registerAndResetRefusals() throws Exception {
		// Asking for a code with a phone that is already registered is refused.
		store().addUser(PHONE, "secret1");
		Registere reg = open(Registere.class);
		((EditText) reg.findViewById(R.id.phonenum)).setText(PHONE);
		reg.findViewById(R.id.getVerif).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("账户已存在", dialogMessage());
		((EditText) reg.findViewById(R.id.phonenum)).setText("13900000002");
		((EditText) reg.findViewById(R.id.Verif)).setText("000000");
		((EditText) reg.findViewById(R.id.passwrod)).setText("pass22");
		// A made-up code for a new phone is refused, and no user is created.
		reg.findViewById(R.id.Regiser).performClick();
		settle();
		assertEquals("验证码不正确", dialogMessage());
		assertNull(store().user("13900000002"));

		ForgotPassword forgot = open(ForgotPassword.class);
		((EditText) forgot.findViewById(R.id.phonenum)).setText("13900000002");
		// A reset for an unknown phone is refused, and no code is stored for it.
		forgot.findViewById(R.id.getVerif).performClick();
		settle();
		assertEquals("账户不存在", dialogMessage());
		assertFalse(store().smsCodes.containsKey("13900000002"));
	}
}
