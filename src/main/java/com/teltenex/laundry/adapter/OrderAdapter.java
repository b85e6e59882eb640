/*
 * Lays out the order confirmation screen as 13 fixed rows read directly from OrderActivity fields:
 * user, pickup address and time, total price, coupon, gift card, the amount due after discount,
 * account balance and the final amount, with a submit button at the end. The amount due subtracts
 * the coupon and card only when their IDs are not "0", then multiplies by the value from
 * Dictionary.mapDiscount. Rows 8 and 11 each compute that amount on their own, so a change to the
 * pricing rule has to be made in both. Only rows 2, 3, 6 and 7 accept list clicks.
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

import com.teltenex.laundry.OrderActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;

import java.math.BigDecimal;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	private OrderActivity exActivity;

	public OrderAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		
		// The cast throws ClassCastException for any context other than OrderActivity.
		exActivity = (OrderActivity)context;
	}

	@Override
	public int getCount() {
		// This fixed count matches the branches in getView; rows 0, 4 and 9 are spacers.
		return 13;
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
		// Address, pickup time, coupon and card are the rows the user can click to change.
		if (position == 2 || position == 3 || position == 6 || position == 7) {
			return true;
		}
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		// ==========获取View==========
		if (position == 0 || position == 4 || position == 9) {
			// --------空白行--------
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 2) {
			// --------取衣地址--------
			view = mInflater.inflate(R.layout.order_items_address, null);

			TextView titleText = (TextView) view.findViewById(R.id.itemTitle);
			titleText.setText("取衣地址");
			TextView contentText = (TextView) view.findViewById(R.id.itemContent);
			contentText.setText(exActivity.address);
		} else if (position == 12) {
			// --------确认提交--------
			view = mInflater.inflate(R.layout.base_list_items_button, null);

			Button itemButton = (Button) view.findViewById(R.id.itemButton);
			itemButton.setText("确认提交");
			itemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exActivity.toSubmit();
				}
			});
		} else {
			// --------通用行--------
			// ===== 初始化 =====
			view = mInflater.inflate(R.layout.base_list_items_simple_with_title, null);

			// ===== 获取控件 =====
			TextView titleText = (TextView) view.findViewById(R.id.itemTitle);
			TextView contentText = (TextView) view.findViewById(R.id.itemContent);
			ImageView nextStep = (ImageView) view.findViewById(R.id.nextStep);

			// ===== 取值赋值 =====
			if (position == 1) {
				// -----用户-----
				titleText.setText("用户");
				// name is compared with "" directly, so it must not be null.
				if (exActivity.name.equals("")) {
					contentText.setText(exActivity.uname);
				} else {
					contentText.setText(exActivity.uname + "（" + exActivity.name + "）");
				}
				nextStep.setVisibility(View.GONE);
			} else if (position == 3) {
				// -----取衣时间-----
				titleText.setText("取衣时间");
				contentText.setText(exActivity.time);
			} else if (position == 5) {
				// -----总价-----
				titleText.setText("总价");
				contentText.setText(exActivity.totalPrice+"元");
				nextStep.setVisibility(View.GONE);
			} else if (position == 6) {
				// -----优惠券-----
				titleText.setText("优惠券");
				// "0" means no coupon was chosen, and the row is left blank.
				if (exActivity.couponID.equals("0")) {
					contentText.setText("");
				} else {
					contentText.setText("使用优惠券：" + exActivity.couponPrice+"元");
				}
			} else if (position == 7) {
				// -----礼品卡-----
				titleText.setText("礼品卡");
				if (exActivity.cardID.equals("0")) {
					contentText.setText("");
				} else {
					contentText.setText("使用礼品卡：" + exActivity.cardPrice+"元");
				}
			} else if (position == 8) {
				// -----需支付-----
				if (exActivity.discount == 0) {
					titleText.setText("需支付");
				}
				else {
					titleText.setText("需支付（"+Dictionary.mapDiscountName(exActivity.discount)+"）");
				}
				
				// Example: a totalPrice of 100 with a coupon of 10 and a card of 20 gives 70.
				BigDecimal needPrice = exActivity.totalPrice;
				if (!exActivity.couponID.equals("0")) {
					needPrice = needPrice.subtract(exActivity.couponPrice);
				}
				if (!exActivity.cardID.equals("0")) {
					needPrice = needPrice.subtract(exActivity.cardPrice);
				}

				BigDecimal discount = Dictionary.mapDiscount(exActivity.discount);
				// When the coupon and card cover the whole total, a zero or negative amount shows
				// 0元 instead of a negative product.
				if (needPrice.compareTo(new BigDecimal("0")) > 0) {
					contentText.setText(needPrice+" X "+discount+" = "+needPrice.multiply(discount)+"元");
				}
				else {
					contentText.setText("0元");
				}
				nextStep.setVisibility(View.GONE);
			} else if (position == 10) {
				// -----账户余额-----
				titleText.setText("账户余额");
				contentText.setText(exActivity.balance+"元");
				nextStep.setVisibility(View.GONE);
			} else if (position == 11) {
				// -----最终需支付-----
				titleText.setText("最终需支付");
				contentText.setTextColor(exActivity.getResources().getColorStateList(R.color.red));

				// Repeats the subtraction done for row 8, so the two rows agree only while both
				// copies stay the same.
				BigDecimal needPrice = exActivity.totalPrice;
				if (!exActivity.couponID.equals("0")) {
					needPrice = needPrice.subtract(exActivity.couponPrice);
				}
				if (!exActivity.cardID.equals("0")) {
					needPrice = needPrice.subtract(exActivity.cardPrice);
				}

				BigDecimal discount = Dictionary.mapDiscount(exActivity.discount);
				if (needPrice.compareTo(new BigDecimal("0")) > 0) {
					// The balance is subtracted after the discount. With 70, a multiplier of 1 and
					// a balance of 30, the row shows 40; with a balance of 80 it shows 0元.
					BigDecimal finalTotal = needPrice.multiply(discount).subtract(exActivity.balance);
					if (finalTotal.compareTo(new BigDecimal("0")) > 0) {
						contentText.setText(finalTotal+"元");
					}
					else {
						contentText.setText("0元");
					}
				}
				else {
					contentText.setText("0元");
				}
				nextStep.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
