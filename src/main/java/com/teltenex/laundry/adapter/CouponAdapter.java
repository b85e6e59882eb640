/*
 * Lists coupons from string maps keyed status, amount, title, remark and endtime. Type 1 is
 * selection mode: a spacer and a "don't use" row come first, adding two to the count and shifting
 * each data index back by two. With other types only coupons are listed and every row is disabled.
 * A non-zero status grays the coupon, and the status text always comes from
 * Dictionary.mapCouponStatus.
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

import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> dataList;
	private int type;

	//type = 1 for coupon select
	public CouponAdapter(Context context, List<Map<String, String>> dataList, int type) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		if (type == 1) {
			// With 4 coupons selection mode gives 6 rows.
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
		// Selection mode enables everything but the spacer at 0.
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
			row= mInflater.inflate(R.layout.coupon_items, null);
			Map<String, String> coupInfo;
			if (type == 1) {
				// Shift back past the two leading rows, so position 2 is the first coupon.
				coupInfo = dataList.get(position - 2);
			} else {
				coupInfo = dataList.get(position);
			}

			ImageView itemImage = (ImageView) row.findViewById(R.id.itemImage);
			TextView itemStatus = (TextView) row.findViewById(R.id.itemStatus);
			TextView itemPrice = (TextView) row.findViewById(R.id.itemPrice);
			TextView itemTitle = (TextView) row.findViewById(R.id.itemTitle);
			TextView itemRemark = (TextView) row.findViewById(R.id.itemRemark);
			TextView itemTime = (TextView) row.findViewById(R.id.itemTime);
			// The status string must be an integer; otherwise Integer.valueOf throws
			// NumberFormatException.
			int status = Integer.valueOf(coupInfo.get("status"));
			// Status 0 keeps the default look; any other status gets the gray background.
			if (status != 0) {
				itemImage.setBackgroundResource(R.drawable.yhq_bg2);
				itemStatus.setBackgroundResource(R.color.yhq_gray);
			}
			itemStatus.setText(Dictionary.mapCouponStatus(status));
			itemPrice.setText("￥" + coupInfo.get("amount"));
			itemTitle.setText(coupInfo.get("title"));
			itemRemark.setText(coupInfo.get("remark"));
			itemTime.setText(coupInfo.get("endtime"));
		}
		return row;
	}

}
