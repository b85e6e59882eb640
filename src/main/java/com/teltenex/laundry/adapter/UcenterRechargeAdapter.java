/*
 * Builds the eight-row recharge screen from the hosting activity's fields each time a row is
 * bound. Row 0 is a spacer, row 1 shows the account phone, and rows 2 and 4 are section headers.
 * Row 3 shows the chosen recharge package, rows 5 and 6 are the Alipay and WeChat payment options,
 * and row 7 is the recharge button. Rows show the activity's current rechargeID, rechargeType and
 * discount only when they are rebuilt. Only rows 3, 5 and 6 report list item clicks.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.laundry.R;
import com.teltenex.laundry.UcenterRechargeActivity;
import com.teltenex.laundry.utils.Dictionary;

public class UcenterRechargeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private UcenterRechargeActivity exActivity = null;

	public UcenterRechargeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		exActivity = (UcenterRechargeActivity) context;
	}

	@Override
	public int getCount() {
		return 8;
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
		// Row 3 is the package selector, and rows 5 and 6 are the two payment options.
		return position == 3 || position == 5 || position == 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (position == 0) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);

		} else if (position == 2 || position == 4) {
			view = mInflater.inflate(R.layout.base_list_items_sep_40, null);
			TextView contentText = (TextView) view
					.findViewById(R.id.itemContent);
			if (position == 2) {
				contentText.setText("充值金额");
			} else {
				contentText.setText("支付方式");
			}

		} else if (position == 1 || position == 3) {
			view = mInflater.inflate(R.layout.base_list_items_simple_with_title,
					null);
			TextView titleText = (TextView) view.findViewById(R.id.itemTitle);
			TextView contentText = (TextView) view
					.findViewById(R.id.itemContent);
			ImageView nextStep = (ImageView) view.findViewById(R.id.nextStep);

			if (position == 1) {
				titleText.setText("充值账户");
				contentText.setText(exActivity.phone);
				nextStep.setVisibility(View.GONE);
				
			} else {
				// A rechargeID of "0" shows an empty title with the "请选择" hint; any other ID shows
				// the total plus a discount label.
				if (exActivity.rechargeID.equals("0")) {
					titleText.setText("");
					titleText.setHint("请选择");
					contentText.setText("");					
				} else {
					titleText.setText(exActivity.rechargeTotal+"元");
					if (exActivity.rechargeDiscount == 0) {
						contentText.setText("");
					} else {
						// For example, a rechargeDiscount of 1 maps to "7折", giving "洗衣7折"; a
						// discount of 0 leaves the content blank.
						contentText.setText("洗衣"+Dictionary.mapDiscountName(exActivity.rechargeDiscount));
					}
				}
			}
		} else if (position == 7) {
			view = mInflater.inflate(R.layout.base_list_items_button, null);

			Button itemButton = (Button) view.findViewById(R.id.itemButton);
			itemButton.setText("立即充值");
			itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exActivity.toRecharge();
				}
			});
		} else {
			// With a count of 8, only positions 5 and 6 reach this branch.
			view = mInflater.inflate(R.layout.order_payment_items, null);
			ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
			TextView titleText = (TextView) view.findViewById(R.id.itemTitle);
			TextView contentText = (TextView) view
					.findViewById(R.id.itemContent);
			ImageView itemChecked = (ImageView) view
					.findViewById(R.id.itemChecked);

			if (position == 5) {
				itemImage.setImageResource(R.drawable.pay_icon2);
				titleText.setText("支付宝支付");
				contentText.setText("推荐有支付宝账户的用户使用");
			} else if (position == 6) {
				itemImage.setImageResource(R.drawable.pay_icon3);
				titleText.setText("微信支付");
				contentText.setText("推荐能微信支付的用户使用");
			}

			// Row 5 is checked when rechargeType is 1 and row 6 when it is 2; any other value,
			// such as 0, leaves both unchecked.
			if (exActivity.rechargeType == (position - 4)) {
				itemChecked.setVisibility(View.VISIBLE);
			} else {
				itemChecked.setVisibility(View.GONE);
			}

		}

		return view;
	}

}
