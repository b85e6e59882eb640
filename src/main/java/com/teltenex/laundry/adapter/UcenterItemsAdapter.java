/*
 * Shows one of three small user-centre lists, chosen by the type passed to the constructor.
 * getCount, isEnabled and getView all branch on type, so they must agree on it. Type 0 shows phone
 * and address, type 1 shows a single password row, and any other value shows a recharge row and a
 * balance row. In every type the arrow icon is made visible exactly on the rows that isEnabled
 * allows to be tapped.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.laundry.R;

import java.util.Map;

public class UcenterItemsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private Map<String, String> map;
	/**
	 * 0 and 1 pick their own layouts, and every other value falls through to the recharge and
	 * balance layout.
	 */
	private int type;

	public UcenterItemsAdapter(Context context, Map<String, String> map,
			int type) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.map = map;
		this.type = type;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = false;

		// Type 0 disables the phone row, type 1 enables its only row, and other types enable only
		// the recharge row.
		if (type == 0) {
			if (position != 0) {
				isEnabled = true;
			}
		} else if (type == 1) {
			isEnabled = true;
		} else {
			if (position == 0) {
				isEnabled = true;
			}
		}

		return isEnabled;
	}

	@Override
	public int getCount() {
		// Type 1 has one row; every other type has two, which matches the position checks in
		// getView.
		if (type == 1) {
			return 1;
		} else {
			return 2;
		}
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

		view = mInflater.inflate(R.layout.ucenter_items_1, null);

		TextView titleTextView = (TextView) view.findViewById(R.id.itemTitle);
		TextView contentTextView = (TextView) view
				.findViewById(R.id.itemContent);
		ImageView nextStep = (ImageView) view.findViewById(R.id.nextStep);

		if (type == 0) {
			if (position == 0) {
				titleTextView.setText("手机号");
				contentTextView.setText(map.get("uname"));
			} else {
				titleTextView.setText("地址");
				contentTextView.setText(map.get("address"));
				nextStep.setVisibility(View.VISIBLE);
			}
		} else if (type == 1) {
			titleTextView.setText("修改密码");
			nextStep.setVisibility(View.VISIBLE);
		} else {
			if (position == 0) {
				titleTextView.setText("账户充值");
				nextStep.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setText("账户余额");
				// The balance is prefixed with the yuan sign and drawn in blue; this row shows no
				// arrow, in line with it being disabled.
				contentTextView.setText("￥" + map.get("balance"));
				contentTextView.setTextColor(context.getResources()
						.getColorStateList(R.color.blue));
			}
		}

		return view;
	}
}
