/*
 * Drives the main tab screen under Robolectric against the server state that store() exposes, and
 * checks the home banner, tab switching, the about and phone entries, the upgrade prompt, the
 * download popup and the basket's red dot. Each test builds the tabs through open(). It then
 * clicks views and pops started intents through nextStarted() to see which screen would have
 * opened. Server state such as store().version is changed before open() so that the activity reads
 * it on start. Private fields and methods of MainTabsActivity are reached through
 * ReflectionHelpers, and dialogs are read through ShadowAlertDialog's latest dialog.
 */
package com.teltenex.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.teltenex.laundry.application.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LauncherTest extends ServerBase {
	/**
	 * Builds the activity through create, start and resume, then calls settle() before handing it
	 * back, so the tests see the screen only after that call.
	 */
	private MainTabsActivity open() throws Exception {
		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		settle();
		return tabs;
	}

	/**
	 * Robolectric keeps started intents in a queue, and each call removes one. A second call
	 * therefore returns the next intent, or null once none are left.
	 */
	private static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheServersBannerAndItsLinkOpensInWebActivity() throws Exception {
		MainTabsActivity tabs = open();
		final IndexActivity index = (IndexActivity) tabs.getLocalActivityManager().getActivity("A_TAB");
		// The banner drawable comes in after the activity is built, so the check waits for it
		// instead of reading the image straight after open().
		waitFor(() -> ((ImageView) index.findViewById(R.id.adImage)).getDrawable() != null);
		assertNotNull(((ImageView) index.findViewById(R.id.adImage)).getDrawable());

		index.findViewById(R.id.adButton).performClick();
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(store().seed.getJSONObject("ad").getString("url"), web.getStringExtra("url"));
	}

	@Test
	public void theFourTabsSwitch() throws Exception {
		MainTabsActivity tabs = open();
		Class<?>[] screens = { IndexActivity.class, LaundryActivity.class, UcenterActivity.class,
				SettingActivity.class };
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		// Visits tabs 1, 2 and 3 and ends on 0. Every step moves away from the tab that is
		// current, so the return to the home tab is checked as a real switch as well.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			((RadioButton) tabs.findViewById(buttons[i])).setChecked(true);
			settle();
			assertEquals(i, tabs.getTabHost().getCurrentTab());
			assertTrue(screens[i].isInstance(tabs.getLocalActivityManager().getCurrentActivity()));
		}
		// The basket tab's activity stays held by the local activity manager after the loop leaves
		// it, so its title can still be read here.
		assertEquals("洗衣篮", ((android.widget.TextView) tabs.getLocalActivityManager()
				.getActivity("B_TAB").findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aboutOpensWebActivityAndPhoneOffersACallToTheServersNumber() throws Exception {
		MainTabsActivity tabs = open();
		IndexActivity index = (IndexActivity) tabs.getLocalActivityManager().getActivity("A_TAB");
		View root = index.getWindow().getDecorView();

		byText(root, "关于洗衣管家").performClick();
		assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());

		byText(root, "客服电话").performClick();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("4008001234"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void upgradeDialogOnlyForAHigherVersionAndAForeignDownloadIsDeleted() throws Exception {
		open();
		// With the server's version left as it is, opening the tabs must not raise any dialog at
		// all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Raises the server's version before a second open(), so the start-up check now finds a
		// higher version and shows the upgrade dialog.
		store().version = 2;
		MainTabsActivity tabs = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(store().seed.getJSONObject("version").getString("content"),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download target under external storage is expected to be removed once it finishes.
		// The test waits on that deletion, not on a fixed delay.
		final File apk = new File(Environment.getExternalStorageDirectory(), "doudou/update/laundry.apk");
		waitFor(() -> !apk.exists());
		settle();
		assertFalse(apk.exists());
		// secondRtext is a private progress label read by reflection, and it must show the final
		// 100% text after the download.
		assertEquals("已下载100%...", ReflectionHelpers.<android.widget.TextView>getField(tabs, "secondRtext")
				.getText().toString());
		// No install screen may be started, because the downloaded file was deleted instead of
		// being opened.
		assertNull(nextStarted());
	}

	@Test
	public void zeroPercentProgressTwiceOpensOneDownloadPopupThatHidingCloses() throws Exception {
		MainTabsActivity tabs = open();
		Handler progress = ReflectionHelpers.getField(tabs, "updateDate");
		PopupWindow first = null;
		// Sends a 0 percent progress message twice. The popup kept from the first round must still
		// be the one showing after the second, so the second message does not put up a second
		// window.
		for (int i = 0; i < 2; i++) {
			Message m = new Message();
			m.getData().putInt("percent", 0);
			progress.sendMessage(m);
			settle();
			// Keeps only the popup that existed after the first message. Later rounds leave first
			// unchanged, so the check below is made against that one window.
			first = first == null ? ReflectionHelpers.<PopupWindow>getField(tabs, "menuWindow") : first;
		}
		assertTrue(first.isShowing());
		ReflectionHelpers.callInstanceMethod(tabs, "hideLoading");
		assertFalse(first.isShowing());
	}

	@Test
	public void redDotFollowsTheBasket() throws Exception {
		MainTabsActivity tabs = open();
		View dot = ReflectionHelpers.getField(tabs, "redDot");
		assertEquals(View.GONE, dot.getVisibility());

		Map<String, String> shirt = new HashMap<String, String>();
		shirt.put("cid", "11");
		shirt.put("name", "衬衫");
		shirt.put("price", "15");
		shirt.put("num", "1");
		((Global) tabs.getApplication()).getLaundryData().add(shirt);
		// The basket lives in the Global application object, so an item added there shows up only
		// once checkRedDot() is called again.
		tabs.checkRedDot();
		assertEquals(View.VISIBLE, dot.getVisibility());

		((RadioButton) tabs.findViewById(R.id.radio_button1)).setChecked(true);
		settle();
		LaundryActivity basket = (LaundryActivity) tabs.getLocalActivityManager().getActivity("B_TAB");
		// The right button switches the basket into the mode in which rows can be deleted, before
		// deleteClothes() is called.
		basket.findViewById(R.id.rightButton).performClick();
		// deletePosition selects which basket row deleteClothes() removes. 0 is the shirt added
		// above, which is the only row.
		basket.deletePosition = 0;
		basket.deleteClothes();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Once the confirmed delete leaves the basket empty, the dot on the main tabs goes back to
		// GONE.
		assertEquals(View.GONE, dot.getVisibility());
	}
}
