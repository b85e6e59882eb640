/*
 * Switches one fragment container among three tab screens and keeps the three radio buttons in
 * step with whichever screen is shown. onCreate wires each tab button to showFragment by its array
 * index and picks the first screen from the launching intent. onResume refreshes the basket badge
 * from the cart prefs each time the activity comes back to the front. showFragment creates a new
 * fragment on every call, so a tab screen keeps no state between switches.
 */
package com.teltenex.laundry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltenex.laundry.fragment.AddressFragment;
import com.teltenex.laundry.fragment.FindFragment;
import com.teltenex.laundry.fragment.WeiXinFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts home (WeiXinFragment), basket (AddressFragment) and account (FindFragment). The string
 * extra "fragid" "2" opens the basket and "3" the account; anything else opens home.
 */
public class MainActivity extends FragmentActivity {
	private RadioButton[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The array order sets the index each button passes to showFragment: 0 for home, 1 for
		// basket and 2 for account, which matches the branches there.
		tabs = new RadioButton[] { (RadioButton) findViewById(R.id.tab_home),
				(RadioButton) findViewById(R.id.tab_basket),
				(RadioButton) findViewById(R.id.tab_account) };
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each anonymous listener captures its own index rather
			// than the shared loop variable.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFragment(index);
				}
			});
		}
		String fragid = getIntent().getStringExtra("fragid");
		if ("2".equals(fragid)) {
			showFragment(1);
		} else if ("3".equals(fragid)) {
			showFragment(2);
		} else {
			showMain();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getXiYiLanData();
	}

	public void showMain() {
		showFragment(0);
	}

	private void showFragment(int index) {
		Fragment fragment;
		// Any index other than 1 or 2 falls back to the home fragment, so showMain's 0 lands
		// there.
		if (index == 1) {
			fragment = new AddressFragment();
		} else if (index == 2) {
			fragment = new FindFragment();
		} else {
			fragment = new WeiXinFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
		// Checks only the button at index and unchecks every other one.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setChecked(i == index);
		}
	}

	/**
	 * Shows on the basket tab how many pieces and bags the cart prefs hold.
	 */
	public void getXiYiLanData() {
		SharedPreferences sharedPref = getSharedPreferences("clothes", Context.MODE_PRIVATE);
		int count = 0;
		try {
			// The badge is the sum of the array lengths under the three keys. For example, arrays
			// of 2, 0 and 1 entries show 3. An empty or absent key adds nothing.
			for (String key : new String[] { "clothes", "JXclothes", "bag" }) {
				String s = sharedPref.getString(key, "");
				if (!s.equals("")) {
					count += new JSONArray(s).length();
				}
			}
		} catch (JSONException e) {
			// A malformed array ends the loop early, so the badge shows only what was counted
			// before it.
			e.printStackTrace();
		}
		TextView num = (TextView) findViewById(R.id.basket_num);
		num.setText("" + count);
		// Hidden when the sum is zero, so an empty cart shows no badge.
		num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
