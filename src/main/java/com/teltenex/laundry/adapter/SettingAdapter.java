/*
 * Shows the settings screen as a fixed list of eight rows: spacers at 0 and 5, a footer at 7, and
 * titled rows at the other positions. Only the customer-service row fills in a value, the phone
 * number passed to the constructor. isEnabled makes exactly the titled rows selectable, so the
 * caller's item-click handling decides what each one does by position.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenex.laundry.R;

public class SettingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String servicePhone;

	public SettingAdapter(Context context, String servicePhone) {
		mInflater = LayoutInflater.from(context);
		this.servicePhone = servicePhone;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = false;
		// These are the same positions getView fills as titled rows, so spacers and the footer
		// never react to taps.
		if (position == 1 || position == 2 || position == 3 || position == 4
				|| position == 6) {
			isEnabled = true;
		}
		return isEnabled;
	}

	@Override
	public int getCount() {
		return 8;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (position == 0 || position == 5) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 7) {
			view = mInflater
					.inflate(R.layout.base_list_items_footer_80, null);
		} else {
			view = mInflater
					.inflate(R.layout.base_list_items_simple_with_title, null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.itemTitle);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);

			// Only position 2 sets the content text; the other titled rows keep whatever content
			// the layout defines.
			if (position == 1) {
				titleTextView.setText("关于洗衣管家");
			} else if (position == 2) {
				titleTextView.setText("客服电话");
				contentTextView.setText(servicePhone);
			} else if (position == 3) {
				titleTextView.setText("服务区域");
			} else if (position == 4) {
				titleTextView.setText("洗衣价目表");
			} else if (position == 6) {
				titleTextView.setText("推荐洗衣管家给朋友");
			}
		}

		return view;
	}
}
