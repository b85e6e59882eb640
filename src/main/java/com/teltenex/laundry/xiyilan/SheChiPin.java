package com.teltenex.laundry.xiyilan;

import android.app.Activity;
import android.os.Bundle;

import com.teltenex.laundry.R;

/**
 * Luxury goods (奢侈品), opened from the home tile with no extras.
 */
public class SheChiPin extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_she_chi_pin);
	}
}
