/*
 * Feeds a list with gift-card rows built from string maps holding "amount", "balance" and "code".
 * With type 1, two fixed rows come first: a spacer and a plain text row. This raises the count by
 * two and shifts each data index back by two; other types show card rows only. Each card row shows
 * either the balance or a used-up state, plus the total and the spent amount, worked out as amount
 * minus balance.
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

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> dataList;
	private int type;

	//type = 1 adds a separator and a "don't use" row before the cards
	public CardAdapter(Context context, List<Map<String, String>> dataList, int type) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// In selection mode the two leading rows add to the count, so 3 cards give 5 rows.
		if (type == 1) {
			return dataList.size() + 2;
		} else {
			return dataList.size();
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
	public boolean isEnabled(int position) {
		// Only type 1 makes rows clickable, and even then the spacer at 0 stays disabled, so the
		// "don't use" row at 1 and every card can be picked; with any other type every row is
		// disabled.
		return (type == 1 && position > 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (type == 1 && position == 0) {
			row = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (type == 1 && position == 1) {
			row = mInflater.inflate(R.layout.base_list_items_simple, null);
			((TextView) row.findViewById(R.id.itemContent)).setText("不使用");
		} else {
			row= mInflater.inflate(R.layout.card_items, null);
			Map<String, String> cardInfo;
			if (type == 1) {
				// Subtract the two leading rows, so position 2 maps to the first card.
				cardInfo = dataList.get(position - 2);
			} else {
				cardInfo = dataList.get(position);
			}

			ImageView itemImage = (ImageView) row.findViewById(R.id.itemImage);
			TextView itemStatus = (TextView) row.findViewById(R.id.itemStatus);
			TextView itemTitle = (TextView) row.findViewById(R.id.itemTitle);
			TextView itemTotal = (TextView) row.findViewById(R.id.itemTotal);
			TextView itemCost = (TextView) row.findViewById(R.id.itemCost);

			// Both strings are parsed as decimals so the spent figure is exact; a missing or
			// non-numeric value throws here.
			BigDecimal total = new BigDecimal(cardInfo.get("amount"));
			BigDecimal remain = new BigDecimal(cardInfo.get("balance"));

			// A zero or negative balance switches to the gray background and the used-up label
			// instead of showing the balance.
			if (remain.compareTo(new BigDecimal("0")) <= 0) {
				itemImage.setBackgroundResource(R.drawable.yhq_bg2);
				itemStatus.setBackgroundResource(R.color.yhq_gray);
				itemStatus.setText("已用完");
			} else {
				itemStatus.setText("余额\n￥" + remain);
			}
			itemTitle.setText("礼品卡：" + cardInfo.get("code"));
			itemTotal.setText("总额：￥" + total);
			// For amount 100 and balance 30.5 this shows 69.5.
			itemCost.setText("已消费：￥" + total.subtract(remain));
		}
		return row;
	}

}
