/*
 * Shows the user-centre list from a map of string profile values keyed by names such as uname,
 * name, address, discount, company and balance. getView picks a layout and fills it from the map
 * by fixed position. isEnabled makes the profile card and the order, coupon, gift-card, company
 * and balance rows tappable, while the discount row is display-only.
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
import com.teltenex.laundry.utils.Dictionary;

import java.util.Map;

/**
 * Eleven fixed rows. Positions 0, 2 and 8 are separators, 10 is the footer, 1 is the profile card,
 * and 3 to 7 and 9 are titled rows.
 */
public class UcenterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept so the balance row can load the red colour from resources.
	 */
	private Context context;
	/**
	 * Every key read by getView must be present; a missing "name" or "discount" entry throws while
	 * the row is built.
	 */
	private Map<String, String> map;

	public UcenterAdapter(Context context, Map<String, String> map) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.map = map;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = false;
		if (position == 1 || position == 4 || position == 5 || position == 6
				|| position == 7 || position == 9) {
			isEnabled = true;
		}
		return isEnabled;
	}

	@Override
	public int getCount() {
		return 11;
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

		if (position == 0 || position == 2 || position == 8) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 10) {
			view = mInflater
					.inflate(R.layout.base_list_items_footer_80, null);
		} else if (position == 1) {
			view = mInflater.inflate(R.layout.ucenter_items, null);
			TextView title1TextView = (TextView) view
					.findViewById(R.id.itemTitle1);
			TextView title2TextView = (TextView) view
					.findViewById(R.id.itemTitle2);
			TextView content1TextView = (TextView) view
					.findViewById(R.id.itemContent1);
			TextView content2TextView = (TextView) view
					.findViewById(R.id.itemContent2);
			title1TextView.setText("用户：");
			title2TextView.setText("地址：");
			// An empty name shows the account name alone. Otherwise both appear, for example uname
			// "u1" and name "n1" give "u1（n1）".
			if (map.get("name").equals("")) {
				content1TextView.setText(map.get("uname"));
			} else {
				content1TextView.setText(map.get("uname") + "（" + map.get("name")
						+ "）");
			}

			content2TextView.setText(map.get("address"));
		} else {
			view = mInflater
					.inflate(R.layout.base_list_items_simple_with_title, null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.itemTitle);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);

			ImageView nextStep = (ImageView) view.findViewById(R.id.nextStep);

			if (position == 3) {
				titleTextView.setText("会员折扣");
				// The discount code is parsed from its string form and turned into a display name
				// by Dictionary.mapDiscountName.
				contentTextView.setText(Dictionary.mapDiscountName(Integer
						.valueOf(map.get("discount"))));
				nextStep.setVisibility(View.GONE);
			} else if (position == 4) {
				titleTextView.setText("公司代码");
				contentTextView.setText(map.get("company"));
			} else if (position == 5) {
				titleTextView.setText("我的洗衣单");
				contentTextView.setText("");
			} else if (position == 6) {
				titleTextView.setText("我的优惠券");
				contentTextView.setText("");
			} else if (position == 7) {
				titleTextView.setText("我的礼品卡");
				contentTextView.setText("");
			} else if (position == 9) {
				titleTextView.setText("账户余额");
				// The balance text gets the unit and a note appended, and is drawn in red to stand
				// out from the other values.
				contentTextView.setText(map.get("balance") + "元，充值有折扣");
				contentTextView.setTextColor(context.getResources()
						.getColorStateList(R.color.red));
			}
		}

		return view;
	}
}
