/*
 * Robolectric shadows that run the framework's tab code: the TabActivity, TabHost and TabSpec
 * shadows add nothing of their own, and the LocalActivityManager shadow builds each tab's activity
 * through Robolectric. It keeps one controller per tab id and the id of the tab on screen, so
 * switching pauses the old tab and resumes or creates the new one.
 */
package com.teltenex.laundry;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec keep a fake tab host that starts
 * no tab activity. These take their place, so the real tab code runs; the tab activities are
 * started, resumed and paused through Robolectric, since its ActivityThread can't start them.
 */
public class RealTabs {
	/**
	 * Inherits ActivityGroup behaviour from ShadowActivityGroup and overrides nothing for
	 * TabActivity.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * One controller per tab id, kept so that returning to a tab reuses the same activity.
		 */
		private final Map<String, ActivityController<? extends Activity>> started =
				new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * Null until the first startActivity.
		 */
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// Only a switch to another id pauses the tab on screen.
			if (currentId != null && !currentId.equals(id)) {
				started.get(currentId).pause();
			}
			ActivityController<? extends Activity> tab = started.get(id);
			if (tab == null) {
				Class<? extends Activity> type = RuntimeEnvironment.getApplication().getClassLoader()
						.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// On first start the activity is loaded from the intent's component and driven to
				// resumed.
				tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
				started.put(id, tab);
			} else if (!id.equals(currentId)) {
				tab.resume();
			}
			currentId = id;
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id never started, including the null current id before any start.
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}
	}
}
