/*
 * Asks the home launcher to add a shortcut to MainTabsActivity. The shortcut uses the app name and
 * launcher icon. A "shortcut" preference flag makes the request go out at most once per install.
 */
package com.teltenex.laundry.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.teltenex.laundry.MainTabsActivity;
import com.teltenex.laundry.R;

/**
 * Adds the launcher shortcut once; a prefs flag keeps it from being added again.
 */
public class ShortCutUtils {
	public static void addShortCut(Context context) {
		SharedPreferences sp = context.getSharedPreferences("shortcut", Context.MODE_PRIVATE);
		if (sp.getBoolean("added", false)) {
			return;
		}
		Intent launch = new Intent(context, MainTabsActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
		// The flag is written only after the broadcast is sent, so a later call returns at the
		// check above. commit writes it synchronously.
		sp.edit().putBoolean("added", true).commit();
	}
}
