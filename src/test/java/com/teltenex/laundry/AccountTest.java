/*
 * Drives the account screens end to end under Robolectric. These cover login, registration,
 * password reset, the user centre, profile edits and company codes. Each test builds activities,
 * types into fields and taps views. It then waits for server replies with settle or waitFor and
 * checks three things: dialog messages, what the screens show, and the Store's users, sessions and
 * SMS codes. The helpers chain screens together. next builds whichever activity the previous step
 * started, and back returns an edit screen's result to the profile the way a real return would.
 * The last test temporarily swaps one server handler and always restores it.
 */
package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltenex.laundry.server.LaundryServer;
import com.teltenex.laundry.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Map;

public class AccountTest extends ServerBase {
	private static final String PHONE = "13800000001";
	private static final String NEW_PHONE = "13900000002";

	/** A registered user whose session cookie the app already holds. */
	private static Store.User loggedIn() {
		// Every test that needs a session uses this phone and password, and later login and
		// password assertions depend on them.
		return loggedIn(PHONE, "secret1");
	}

	/** Builds the screen of the intent that was started last. */
	private static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails at once when a different screen was started, before trying to build it.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the recorded intent carries its extras into the new screen. setup runs
		// create, start and resume, so the views exist.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/**
	 * Passes the same position as both position and id, the way the screens' item listeners are
	 * called here.
	 */
	private static void click(View list, int pos) {
		((ListView) list).performItemClick(((ListView) list).getChildAt(pos), pos, pos);
	}

	private static String row(ListView list, int pos, int id) {
		// Inflates a fresh row from the adapter instead of reading laid-out children, so a row can
		// be read even if the list was never laid out.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity a, String text) {
		byText(a.getWindow().getDecorView(), text).performClick();
	}

	/** The user row of the user centre, or null while it shows the login notice. */
	private static String shown(UcenterActivity u) {
		ListView list = u.findViewById(R.id.list1);
		// A hidden list must come with a visible login notice, so a screen showing neither fails
		// here instead of passing as logged out.
		if (list.getVisibility() != View.VISIBLE) {
			assertEquals(View.VISIBLE, u.findViewById(R.id.layout_notice).getVisibility());
			return null;
		}
		// Row 1 of the centre's list holds the account line, which uses a different text id from
		// the other rows.
		return row(list, 1, R.id.itemContent1);
	}

	private static ActivityController<UcenterActivity> ucenter() throws Exception {
		final ActivityController<UcenterActivity> c = Robolectric.buildActivity(UcenterActivity.class).setup();
		// The progress bar going away marks the end of the centre's first load. settle then lets
		// the rest of that reply finish.
		waitFor(() -> c.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		settle();
		return c;
	}

	/** Types on LoginActivity and taps 登录; answers the dialog's message. */
	private static String logIn(LoginActivity login, String phone, String pwd) throws Exception {
		login.userEditText.setText(phone);
		login.pwdEditText.setText(pwd);
		tap(login, "登录");
		// The login request runs in the background, so the message dialog exists only after
		// settling.
		settle();
		return dialog();
	}

	/** Hands an edit screen's result back to the profile, as on return. */
	private static void back(ActivityController<UcenterBaseActivity> base, Activity child) {
		ShadowActivity s = shadowOf(child);
		// Pausing, delivering the result, then resuming mirrors the order a real return follows.
		// onActivityResult runs before onResume refreshes the profile.
		base.pause();
		shadowOf(base.get()).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent());
		base.resume();
	}

	@Test
	public void registerFromTheLoginScreenLogsTheNewUserIn() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Row 6 of the login screen's list opens registration.
		click(login.get().findViewById(R.id.list1), 6);
		RegisterActivity reg = next(RegisterActivity.class).get();
		// An empty phone is refused on the device, so no SMS code reaches the Store.
		reg.getVerifyButton.performClick();
		assertEquals("请输入您的手机号", dialog());
		assertTrue(store().smsCodes.isEmpty());

		reg.phoneEdit.setText(PHONE);
		reg.getVerifyButton.performClick();
		settle();
		// The button stops being clickable once a code has been sent.
		assertFalse(reg.getVerifyButton.isClickable());
		// Uses the code the server recorded for this phone, the way a user would read it from the
		// SMS.
		reg.verifyEdit.setText(store().smsCodes.get(PHONE));
		reg.pwdEdit.setText("secret1");
		tap(reg, "确定");
		settle();
		assertTrue(reg.isFinishing());
		assertEquals("secret1", store().user(PHONE).password);
		// Resuming the login screen after registration finishes it, since a session now exists.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
		assertEquals(PHONE, shown(ucenter().get()));
	}

	@Test
	public void loginFromTheUserCentreWithTheRightPassword() throws Exception {
		store().addUser(PHONE, "secret1");
		ActivityController<UcenterActivity> uc = ucenter();
		// Before login the centre shows the notice, and its right button offers login.
		assertNull(shown(uc.get()));
		Button right = uc.get().findViewById(R.id.rightButton);
		assertEquals("登录/注册", right.getText().toString());
		right.performClick();
		LoginActivity login = next(LoginActivity.class).get();
		assertEquals("登陆成功", logIn(login, PHONE, "secret1"));
		confirm();
		assertTrue(login.isFinishing());
		// The one session the server holds belongs to this user.
		assertEquals(store().user(PHONE), store().sessions.values().iterator().next());
		// The centre reloads on resume and then shows the account.
		uc.pause().resume();
		settle();
		assertEquals(PHONE, shown(uc.get()));
	}

	@Test
	public void forgottenPasswordIsReplacedByTheNewOne() throws Exception {
		store().addUser(PHONE, "oldpass");
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Row 4 opens the forgotten-password screen.
		click(login.get().findViewById(R.id.list1), 4);
		ForgetActivity forget = next(ForgetActivity.class).get();
		forget.phoneEdit.setText(PHONE);
		forget.getVerifyButton.performClick();
		settle();
		forget.verifyEdit.setText(store().smsCodes.get(PHONE));
		forget.pwdEdit.setText("newpass");
		tap(forget, "确定");
		settle();
		assertTrue(forget.isFinishing());
		// A successful reset also leaves the user logged in, so the centre shows the phone.
		assertEquals(PHONE, shown(ucenter().get()));
		login.pause().resume();
		assertTrue(login.get().isFinishing());

		// Both attempts run on one fresh login screen: the refusal of the old password must not
		// block the new one.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户名或密码错误", logIn(again, PHONE, "oldpass"));
		assertEquals("登陆成功", logIn(again, PHONE, "newpass"));
	}

	@Test
	public void userCentreTabShowsTheAccountAndLogsOut() throws Exception {
		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		settle();
		RadioButton ucenterTab = tabs.findViewById(R.id.radio_button2);
		ucenterTab.setChecked(true);
		settle();
		// The tab's activity is looked up by its local id, so assertions read the very screen the
		// tab shows.
		UcenterActivity ucenter = (UcenterActivity) tabs.getLocalActivityManager().getActivity("C_TAB");
		assertNull(shown(ucenter));

		// The session is created only after the tab first showed the notice. The tab switches
		// below force a reload.
		Store.User u = loggedIn();
		u.name = "小王";
		u.company = "腾特公司";
		u.discount = 2;
		u.balance = new BigDecimal("12.50");
		((RadioButton) tabs.findViewById(R.id.radio_button0)).setChecked(true);
		ucenterTab.setChecked(true);
		settle();
		ListView list = ucenter.findViewById(R.id.list1);
		assertEquals(PHONE + "（小王）", shown(ucenter));
		// Discount level 2 set above is shown as the text asserted here.
		assertEquals("6折", row(list, 3, R.id.itemContent));
		assertEquals("腾特公司", row(list, 4, R.id.itemContent));
		assertEquals("12.50元，充值有折扣", row(list, 9, R.id.itemContent));

		((Button) ucenter.findViewById(R.id.rightButton)).performClick();
		confirm();
		settle();
		assertEquals("成功退出", dialog());
		// Logging out ends the session on the server as well as on the screen.
		assertTrue(store().sessions.isEmpty());
		assertNull(shown(ucenter));
	}

	@Test
	public void profileChangesAreSavedAndShownOnReturn() throws Exception {
		Store.User u = loggedIn();
		ActivityController<UcenterActivity> uc = ucenter();
		click(uc.get().findViewById(R.id.list1), 1);
		ActivityController<UcenterBaseActivity> base = next(UcenterBaseActivity.class);
		ListView list = base.get().findViewById(R.id.list1);

		// Rows 3, 1, 5 and 7 of the profile list open the name, phone, address and password
		// screens.
		click(list, 3);
		UcenterNameActivity name = next(UcenterNameActivity.class).get();
		((EditText) name.findViewById(R.id.nickname)).setText("小王");
		name.findViewById(R.id.rightButton).performClick();
		settle();
		// The name change is posted back so the profile list shows it before the next edit.
		back(base, name);

		click(list, 1);
		UcenterPhoneActivity phone = next(UcenterPhoneActivity.class).get();
		phone.phoneEdit.setText(NEW_PHONE);
		phone.getVerifyButton.performClick();
		settle();
		phone.verifyEdit.setText(store().smsCodes.get(NEW_PHONE));
		tap(phone, "确定");
		settle();
		assertEquals("手机号修改成功", dialog());
		// The success dialog must be confirmed before the result is handed back.
		confirm();
		back(base, phone);

		click(list, 5);
		UcenterAddressActivity address = next(UcenterAddressActivity.class).get();
		((EditText) address.findViewById(R.id.address)).setText("幸福路1号");
		address.findViewById(R.id.rightButton).performClick();
		settle();
		back(base, address);

		// The password screen's result is not handed back; only its message and the stored
		// password are checked.
		click(list, 7);
		UcenterPasswdActivity passwd = next(UcenterPasswdActivity.class).get();
		((EditText) passwd.findViewById(R.id.oldPwd)).setText("secret1");
		((EditText) passwd.findViewById(R.id.newPwd)).setText("secret2");
		((EditText) passwd.findViewById(R.id.newPwd2)).setText("secret2");
		passwd.findViewById(R.id.submitButton).performClick();
		settle();
		assertEquals("密码修改成功", dialog());

		assertEquals(NEW_PHONE, row(list, 1, R.id.itemContent));
		assertEquals("小王", row(list, 3, R.id.itemContent));
		assertEquals("幸福路1号", row(list, 5, R.id.itemContent));
		// Joins the four stored fields so one assertion shows every mismatch at once.
		assertEquals(NEW_PHONE + "/小王/幸福路1号/secret2", u.phone + "/" + u.name + "/" + u.address + "/" + u.password);
		uc.pause().resume();
		settle();
		assertEquals(NEW_PHONE + "（小王）", shown(uc.get()));
	}

	@Test
	public void companyCodeSetsTheCompanyDiscount() throws Exception {
		Store.User u = loggedIn();
		ActivityController<UcenterActivity> uc = ucenter();
		click(uc.get().findViewById(R.id.list1), 4);
		UcenterCompanyActivity company = next(UcenterCompanyActivity.class).get();
		((EditText) company.findViewById(R.id.company)).setText("TX2015");
		company.findViewById(R.id.rightButton).performClick();
		settle();
		assertEquals("公司代码输入成功，并享受对应公司折扣", dialog());
		assertEquals("腾特公司", u.company);
		assertEquals(2, u.discount);
		uc.pause().resume();
		settle();
		ListView list = uc.get().findViewById(R.id.list1);
		// After the centre reloads, the company's discount level shows in row 3.
		assertEquals("6折", row(list, 3, R.id.itemContent));
		assertEquals("腾特公司", row(list, 4, R.id.itemContent));
	}

	@Test
	public void wrongSmsCodesAreRefused() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.phoneEdit.setText(PHONE);
		reg.getVerifyButton.performClick();
		settle();
		// The server never handed out this code, so the register request must be refused.
		reg.verifyEdit.setText("000000");
		reg.pwdEdit.setText("secret1");
		tap(reg, "确定");
		settle();
		assertEquals("验证码错误", dialog());
		assertFalse(reg.isFinishing());
		// A refused registration leaves the store without the user.
		assertNull(store().user(PHONE));

		Store.User u = loggedIn();
		UcenterPhoneActivity phone = Robolectric.buildActivity(UcenterPhoneActivity.class,
				new Intent().putExtra("uname", PHONE)).setup().get();
		phone.phoneEdit.setText(NEW_PHONE);
		phone.getVerifyButton.performClick();
		settle();
		phone.verifyEdit.setText("000000");
		tap(phone, "确定");
		settle();
		assertEquals("验证码错误", dialog());
		assertEquals(PHONE, u.phone);
	}

	@Test
	public void wrongPasswordsAreRefused() throws Exception {
		Store.User u = loggedIn();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户名或密码错误", logIn(login, PHONE, "secret9"));
		assertFalse(login.isFinishing());
		// A failed login adds no session; the one present is from loggedIn.
		assertEquals(1, store().sessions.size());
		// An unknown phone gets the same message as a wrong password.
		assertEquals("用户名或密码错误", logIn(login, NEW_PHONE, "secret1"));

		UcenterPasswdActivity passwd = Robolectric.buildActivity(UcenterPasswdActivity.class).setup().get();
		((EditText) passwd.findViewById(R.id.oldPwd)).setText("secret9");
		((EditText) passwd.findViewById(R.id.newPwd)).setText("secret2");
		((EditText) passwd.findViewById(R.id.newPwd2)).setText("secret3");
		passwd.findViewById(R.id.submitButton).performClick();
		// A mismatch between the new passwords is caught on the device, so no settle is needed
		// before reading the dialog.
		assertEquals("两次新密码不同", dialog());
		((EditText) passwd.findViewById(R.id.newPwd2)).setText("secret2");
		passwd.findViewById(R.id.submitButton).performClick();
		settle();
		// Once the new passwords agree, the request goes out and the server rejects the old
		// password.
		assertEquals("旧密码错误", dialog());
		assertEquals("secret1", u.password);
	}

	@Test
	public void unknownCompanyCodeIsRefused() throws Exception {
		Store.User u = loggedIn();
		UcenterCompanyActivity company = Robolectric.buildActivity(UcenterCompanyActivity.class).setup().get();
		((EditText) company.findViewById(R.id.company)).setText("NOPE");
		company.findViewById(R.id.rightButton).performClick();
		settle();
		assertEquals("公司代码不存在", dialog());
		assertFalse(company.isFinishing());
		// The user's company and discount are left as they were.
		assertEquals("", u.company);
		assertEquals(0, u.discount);
	}

	@Test
	public void aNicknameTheServerRefusesShowsItsMessageAndIsNotReturned() throws Exception {
		// Reaches into the running server's handler map so one action can be replaced for this
		// test only.
		Map<String, LaundryServer.Handler> actions = ReflectionHelpers.getField(LaundryServer.start(), "actions");
		// put returns the real handler, which is kept for the restore below.
		LaundryServer.Handler save = actions.put("saveNickName", r -> LaundryServer.status("false", "称呼不可用"));
		try {
			loggedIn();
			UcenterNameActivity name = Robolectric.buildActivity(UcenterNameActivity.class,
					new Intent().putExtra("name", "小李")).setup().get();
			((EditText) name.findViewById(R.id.nickname)).setText("小王");
			name.findViewById(R.id.rightButton).performClick();
			settle();
			assertFalse(name.isFinishing());
			assertEquals("称呼不可用", dialog());
			// A refused nickname leaves no OK result for the profile to take in.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(name).getResultCode());
		} finally {
			// Restoring in finally keeps a failed assertion from leaving the fake handler for
			// later tests.
			actions.put("saveNickName", save);
		}
	}
}
