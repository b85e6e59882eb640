/*
 * Builds the payment-confirmation list from a map of string amounts, turning them into an ordered
 * list of row tags that the list view's callbacks read back. The constructor decides which rows
 * exist: the balance breakdown appears only for history orders with a positive balance, and the
 * payment-method rows appear only when the final total is above zero. getView inflates each row
 * from its tag, and isEnabled lets only the payment-method rows be selected. The single button row
 * calls back into the owning payment activity.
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

import com.teltenex.laundry.OrderPaymentActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderPaymentAdapter extends BaseAdapter {
	/**
	 * Set by casting the constructor's context, so the adapter only works when it is created by an
	 * OrderPaymentActivity; any other context throws ClassCastException. It is used to start
	 * payment and to look up resources.
	 */
	private OrderPaymentActivity exActivity;
	private LayoutInflater mInflater;
	/**
	 * Row tags in display order; getCount, getItem, isEnabled and getView all index this list, so
	 * a tag added here must also be handled in getView.
	 */
	private List<String> adapterList;
	/**
	 * Label for the button row, chosen in the constructor from the sign of the total.
	 */
	private String buttonStr = "";
	private BigDecimal total;
	private BigDecimal balance;
	private String total_show;
	private int discount;
	private int paytype;

	public OrderPaymentAdapter(Context context, Map<String, String> totalMap,
			int paytype, boolean fromHistory) {
		mInflater = LayoutInflater.from(context);
		exActivity = (OrderPaymentActivity) context;
		this.paytype = paytype;
		// A missing or non-numeric "discount", "balance" or "total" entry makes the constructor
		// throw, because each value is parsed without a check.
		discount = Integer.valueOf(totalMap.get("discount"));
		total_show = totalMap.get("total_show");
		balance = new BigDecimal(totalMap.get("balance"));
		total = new BigDecimal(totalMap.get("total"));
		adapterList = new ArrayList<String>();
		adapterList.add("sep");
		// Example: fromHistory true, balance 12.50 and total 0 give sep, total_show, sep, balance,
		// total, button, which is six rows.
		if (fromHistory && balance.compareTo(new BigDecimal("0")) > 0) {
			adapterList.add("total_show");
			adapterList.add("sep");
			adapterList.add("balance");
		}
		adapterList.add("total");
		// A zero or negative total means nothing is left to pay, so the method rows are skipped
		// and the button is the only action. Example: fromHistory false and total 30 give sep,
		// total, paysep, paytype1, paytype2, paytype3, button, which is seven rows.
		if (total.compareTo(new BigDecimal("0")) <= 0) {
			buttonStr = "确定，从余额扣款";
			adapterList.add("button");
		} else {
			buttonStr = "确定";
			adapterList.add("paysep");
			adapterList.add("paytype1");
			adapterList.add("paytype2");
			adapterList.add("paytype3");
			adapterList.add("button");
		}
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean mark = false;
		String tag = adapterList.get(position);

		if (tag.equals("paytype1") || tag.equals("paytype2")
				|| tag.equals("paytype3") || tag.equals("paytype4")) {
			mark = true;
		}

		return mark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A new view is inflated for each call, and the row's content is chosen only by its tag
		// string.
		String tag = adapterList.get(position);

		if (tag.equals("sep")) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (tag.equals("paysep")) {
			view = mInflater.inflate(R.layout.base_list_items_sep_40, null);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);
			contentTextView.setText("选择支付方式");
		} else if (tag.equals("button")) {
			view = mInflater.inflate(R.layout.base_list_items_button, null);
			Button itemButton = (Button) view.findViewById(R.id.itemButton);
			itemButton.setText(buttonStr);
			itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exActivity.toPay();
				}
			});
		} else if (tag.equals("total_show") || tag.equals("balance")
				|| tag.equals("total")) {
			view = mInflater.inflate(
					R.layout.base_list_items_simple_with_title, null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.itemTitle);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);
			ImageView nextStep = (ImageView) view.findViewById(R.id.nextStep);

			if (tag.equals("total_show")) {
				// A discount of 0 shows the plain title; any other value adds the name from
				// Dictionary.mapDiscountName in full-width parentheses.
				if (discount == 0) {
					titleTextView.setText("需支付");
				} else {
					titleTextView.setText("需支付（" + Dictionary.mapDiscountName(discount)
							+ "）");
				}
				contentTextView.setText(total_show);
				nextStep.setVisibility(View.GONE);
			} else if (tag.equals("balance")) {
				titleTextView.setText("账户余额");
				contentTextView.setText(balance + "元");
				nextStep.setVisibility(View.GONE);
			} else if (tag.equals("total")) {
				titleTextView.setText("最终需支付");
				contentTextView
						.setTextColor(exActivity.getResources().getColorStateList(R.color.red));
				contentTextView.setText(total + "元");
				nextStep.setVisibility(View.GONE);
			}
		} else {
			// The fall-through branch handles the paytypeN tags. The check mark is hidden first
			// and shown again only on the row whose number matches the paytype passed to the
			// constructor.
			view = mInflater.inflate(R.layout.order_payment_items, null);
			ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.itemTitle);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.itemContent);
			ImageView itemChecked = (ImageView) view
					.findViewById(R.id.itemChecked);
			itemChecked.setVisibility(View.GONE);

			if (tag.equals("paytype1")) {
				itemImage.setImageResource(R.drawable.pay_icon2);
				titleTextView.setText("支付宝支付");
				contentTextView.setText("推荐有支付宝账户的用户使用");
				if (paytype == 1) {
					itemChecked.setVisibility(View.VISIBLE);
				}
			} else if (tag.equals("paytype2")) {
				itemImage.setImageResource(R.drawable.pay_icon3);
				titleTextView.setText("微信支付");
				contentTextView.setText("推荐能微信支付的用户使用");
				if (paytype == 2) {
					itemChecked.setVisibility(View.VISIBLE);
				}
			} else if (tag.equals("paytype3")) {
				itemImage.setImageResource(R.drawable.pay_icon4);
				titleTextView.setText("上门收费");
				contentTextView.setText("取衣物时现金结算");
				if (paytype == 3) {
					itemChecked.setVisibility(View.VISIBLE);
				}
			}
		}

		// The tag is stored on the view so that click handlers can tell which row was tapped
		// without going back to the list.
		view.setTag(tag);
		return view;
	}
}
