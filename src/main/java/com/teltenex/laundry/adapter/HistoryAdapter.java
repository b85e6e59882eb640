/*
 * Shows order history rows from maps keyed id, total_all, time, type, total and status. Rows whose
 * status is "0" use a layout with the final total and detail, pay and cancel buttons; all others
 * get a layout with a detail button only. The detail and pay buttons start HistoryDetailActivity
 * or OrderPaymentActivity with the order id as "oid". Cancel sets cancelOid on the hosting
 * HistoryActivity and calls cancelOrder, so the context must be that activity or the constructor
 * cast throws.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teltenex.laundry.HistoryActivity;
import com.teltenex.laundry.HistoryDetailActivity;
import com.teltenex.laundry.OrderPaymentActivity;
import com.teltenex.laundry.R;

import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private HistoryActivity exActivity;
	private List<Map<String, String>> listData;

	public HistoryAdapter(Context context, List<Map<String, String>> listData) {
		mInflater = LayoutInflater.from(context);
		this.exActivity = (HistoryActivity)context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's actual map, so callers of getItem get the order data.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is enabled, so the list can report clicks on any order.
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Map<String, String> itemInfo = listData.get(position);
		View row;
		// Every map must hold "status"; only "0" gets the payment and cancel actions and the final
		// total.
		if (itemInfo.get("status").equals("0")) {
			row = mInflater.inflate(R.layout.history_items_2, null);
			TextView itemId = (TextView) row.findViewById(R.id.itemID);
			TextView itemTotal = (TextView) row.findViewById(R.id.itemTotal);
			TextView itemTime = (TextView) row.findViewById(R.id.itemTime);
			TextView itemType = (TextView) row.findViewById(R.id.itemType);
			TextView itemTotalFinal = (TextView) row.findViewById(R.id.itemTotalFinal);
			itemId.setText(itemInfo.get("id"));
			itemTotal.setText(itemInfo.get("total_all"));
			itemTime.setText(itemInfo.get("time"));
			itemType.setText(itemInfo.get("type"));
			itemTotalFinal.setText(itemInfo.get("total"));

			Button detailButton = (Button) row.findViewById(R.id.detailButton);
			detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(exActivity, HistoryDetailActivity.class);
					// The id is looked up at click time through the captured position, so it
					// reflects the list's contents when the button is pressed.
					intent.putExtra("oid", listData.get(position).get("id"));
					exActivity.startActivity(intent);
				}
			});
			Button payButton = (Button) row.findViewById(R.id.payButton);
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(exActivity, OrderPaymentActivity.class);
					intent.putExtra("oid", listData.get(position).get("id"));
					// The boolean extra fromHistory, set to true, marks in the intent that payment
					// was opened from this list.
					intent.putExtra("fromHistory", true);
					exActivity.startActivity(intent);
				}
			});
			Button cancelButton = (Button) row.findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancelOrder takes no argument, so the id must be stored in cancelOid before
					// calling it.
					exActivity.cancelOid = listData.get(position).get("id");
					exActivity.cancelOrder();
				}
			});
			
		} else {
			row = mInflater.inflate(R.layout.history_items_1, null);
			TextView itemId = (TextView) row.findViewById(R.id.itemID);
			TextView itemTotal = (TextView) row.findViewById(R.id.itemTotal);
			TextView itemTime = (TextView) row.findViewById(R.id.itemTime);
			TextView itemType = (TextView) row.findViewById(R.id.itemType);
			itemId.setText(itemInfo.get("id"));
			itemTotal.setText(itemInfo.get("total_all"));
			itemTime.setText(itemInfo.get("time"));
			itemType.setText(itemInfo.get("type"));
			Button detailButton = (Button) row.findViewById(R.id.detailButton);
			detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(exActivity, HistoryDetailActivity.class);
					// Non-"0" rows offer only the detail screen, opened with the same "oid" extra.
					intent.putExtra("oid", listData.get(position).get("id"));
					exActivity.startActivity(intent);
				}
			});
		}
		return row;
	}

}
