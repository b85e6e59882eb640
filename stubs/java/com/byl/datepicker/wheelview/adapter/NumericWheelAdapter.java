/* Stand-in for the byl date-picker wheel (com.byl.datepicker.wheelview), which no Maven registry
 * serves: the items of a WheelView, taken from the caller's list of labels, each followed by the
 * label set with setLabel. */
package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

import java.util.List;

public class NumericWheelAdapter {
	private final List<String> items;
	private String label = "";

	public NumericWheelAdapter(Context context, List<String> items) {
		this.items = items;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		return items.size();
	}

	public String getItemText(int index) {
		return items.get(index) + label;
	}
}
