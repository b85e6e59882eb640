/*
 * Shows the account-details list as nine fixed rows: spacers at even positions 0 to 6, a footer at
 * 8, and value rows at odd positions. The address row at 5 uses its own layout, and the rest use
 * the shared titled layout. Values come from a string map by the keys uname, name and address, and
 * isEnabled makes exactly the four value rows tappable.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenex.laundry.R;

import java.util.Map;

public class UcenterBaseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Map<String, String> map;

	public UcenterBaseAdapter(Context context, Map<String, String> map) {
		mInflater = LayoutInflater.from(context);
		this.map = map;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = false;
		// These are the odd positions, which are the rows getView fills with content.
		if (position == 1 || position == 3 || position == 5 || position == 7) {
			isEnabled = true;
		}

		return isEnabled;
	}

	@Override
	public int getCount() {
		return 9;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (position == 0 || position == 2 || position == 4 || position == 6) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 8) {
			view = mInflater
					.inflate(R.layout.base_list_items_footer_80, null);
		} else if (position == 5) {
			view = mInflater.inflate(R.layout.ucenter_base_items, null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.itemTitle);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);

			titleTextView.setText("地址");
			contentTextView.setText(map.get("address"));
		} else {
			view = mInflater
					.inflate(R.layout.base_list_items_simple_with_title, null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.itemTitle);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);
			
			// The password row clears its content, so it shows a title only.
			if (position == 1) {
				titleTextView.setText("手机号");
				contentTextView.setText(map.get("uname"));
			} else if (position == 3) {
				titleTextView.setText("昵称");
				contentTextView.setText(map.get("name"));
			} else if (position == 7) {
				titleTextView.setText("修改密码");
				contentTextView.setText("");
			}
		}

		return view;
	}
}
