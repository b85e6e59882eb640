/*
 * Feeds a list of recharge amounts, each a map with total and discount strings, into a ListView
 * below one leading spacer row. getCount adds one for the spacer, isEnabled keeps it from being
 * tapped, and getView shifts positions down by one to read the data list.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;

import java.util.List;
import java.util.Map;

/**
 * Recharge amounts. Row 0 is a spacer, so amount i sits at position i + 1.
 */
public class UcenterRechargeSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> dataList;

	public UcenterRechargeSelectAdapter(Context context, List<Map<String, String>> dataList) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// One more than the data for the spacer, so an empty list still shows the spacer alone.
		return dataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {
			// convertView is not reused, so each call inflates a new row.
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else {
			view = mInflater.inflate(R.layout.base_list_items_simple_with_title, null);
			TextView titleText = (TextView) view.findViewById(R.id.itemTitle);
			TextView contentText = (TextView) view.findViewById(R.id.itemContent);
			Map<String, String> itemInfo = dataList.get(position - 1);
			// discount must be an integer string. 0 leaves the subtitle empty, and any other value
			// is named through Dictionary.mapDiscountName. For example, position 3 reads dataList
			// index 2.
			int discount = Integer.valueOf(itemInfo.get("discount"));
			titleText.setText(itemInfo.get("total") + "元");
			if (discount == 0) {
				contentText.setText("");
			} else {
				contentText.setText("洗衣" + Dictionary.mapDiscountName(discount));
			}
		}
		return view;
	}
}
