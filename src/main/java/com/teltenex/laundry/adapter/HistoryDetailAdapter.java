/*
 * Shows the detail of one order as a list of rows with fixed layouts. The constructor turns the
 * order map and the item list into a list of row tags, and getView inflates and fills the layout
 * that matches the tag at each position, so the row order is settled once, at construction. The
 * info row switches to an unpaid layout with pay and cancel buttons when status is "0". The coupon
 * and card rows appear only when those values are not "0". The context must be a
 * HistoryDetailActivity, which receives the cancel call and starts the payment screen.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.laundry.HistoryDetailActivity;
import com.teltenex.laundry.OrderPaymentActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryDetailAdapter extends BaseAdapter {

	/**
	 * One tag per row. getCount and getItem read this list and getView branches on it, so a new
	 * row needs both a tag here and a matching branch in getView.
	 */
	private List<String> adapterList;
	private LayoutInflater mInflater;
	
	private HistoryDetailActivity exActivity;
	
	/**
	 * Order-level values keyed by name. The constructor and getView read status, conpon, card and
	 * discount without a null check, so those keys must be present.
	 */
	private Map<String, String> infoMap; 
	private List<Map<String, String>> listData;

	public HistoryDetailAdapter(Context context, Map<String, String> infoMap, List<Map<String, String>> listData) {
		mInflater = LayoutInflater.from(context);
		// The cast throws ClassCastException if the adapter is built from any other context.
		exActivity = (HistoryDetailActivity)context;

		this.infoMap = infoMap;
		this.listData = listData;

		// 头部
		adapterList = new ArrayList<String>();
		// These three rows always come first, which is why item rows later read listData at
		// position minus 3.
		adapterList.add("info");
		adapterList.add("base");
		adapterList.add("sep");
		// 中间
		for (int i=0;i<listData.size();i++) {
			// One row per item, in listData order; with two items they sit at positions 3 and 4.
			adapterList.add("clothes");
		}
		// 合计、优惠
		adapterList.add("clothes_all");
		adapterList.add("sep");
		adapterList.add("total_all");
		// The values are compared as strings, so only the exact text "0" hides the row; "0.00"
		// would still show it.
		if (!infoMap.get("conpon").equals("0")) {
			adapterList.add("conpon");
		}
		if (!infoMap.get("card").equals("0")) {
			adapterList.add("card");
		}
		// Example: two items with a coupon and no card give 3 + 2 + 3 + 1 + 1 + 1 = 11 rows.
		adapterList.add("total");
		// 底部
		adapterList.add("footer");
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
		// No row reacts to list item clicks; the buttons inside the info row still handle their
		// own clicks.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// ==========获取View==========
		String tag = adapterList.get(position);
		if(tag.equals("sep")) {
			// --------空白行--------
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		}
		else if(tag.equals("footer")) {
			// --------底部空行--------
			view = mInflater.inflate(R.layout.base_list_items_footer_80, null);
		}
		else if(tag.equals("info")) {
			// --------订单信息--------
			if (infoMap.get("status").equals("0")) {
				view = mInflater.inflate(R.layout.history_items_2, null);
			} else {
				view = mInflater.inflate(R.layout.history_items_1, null);
			}

			TextView idText = (TextView)view.findViewById(R.id.itemID);
			TextView totalText = (TextView)view.findViewById(R.id.itemTotal);
			TextView timeText = (TextView)view.findViewById(R.id.itemTime);
			TextView typeText = (TextView)view.findViewById(R.id.itemType);
			ImageView nextStep = (ImageView)view.findViewById(R.id.nextStep);
			
			idText.setText(infoMap.get("id"));
			totalText.setText(infoMap.get("total_all"));
			timeText.setText(infoMap.get("time"));
			typeText.setText(infoMap.get("type"));
			nextStep.setVisibility(View.GONE);

			// This is the same check as the layout choice above, so the pay and cancel buttons are
			// only looked up in the layout that contains them.
			if (infoMap.get("status").equals("0")) {
				// --------未支付订单--------
				TextView totalFinalText = (TextView)view.findViewById(R.id.itemTotalFinal);
				totalFinalText.setText(infoMap.get("total"));
				nextStep.setVisibility(View.GONE);
				Button payButton = (Button)view.findViewById(R.id.payButton);
				payButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(exActivity, OrderPaymentActivity.class);
						// The payment screen gets the order id and a flag saying it was opened
						// from history.
						intent.putExtra("oid", infoMap.get("id"));
						intent.putExtra("fromHistory", true);
						exActivity.startActivity(intent);
					}
				});
				
				Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exActivity.cancelOrder();
					}
				});
			}
		}
		else {
			if (tag.equals("base")) {
				// --------取衣信息--------
				view = mInflater.inflate(R.layout.history_detai_items_info, null);

				TextView phoneText = (TextView)view.findViewById(R.id.itemPhone);
				TextView timeText = (TextView)view.findViewById(R.id.itemTime);
				TextView addressText = (TextView)view.findViewById(R.id.itemAddress);
				
				phoneText.setText(infoMap.get("phone"));
				timeText.setText(infoMap.get("endTime"));
				addressText.setText(infoMap.get("address"));
			}
			else {
				// --------衣物--------
				view = mInflater.inflate(R.layout.history_detai_items_clothes, null);
				
				TextView titleText = (TextView)view.findViewById(R.id.itemTitle);
				TextView contentText = (TextView)view.findViewById(R.id.itemContent);
				TextView sep1 = (TextView)view.findViewById(R.id.sep1);
				TextView sep2 = (TextView)view.findViewById(R.id.sep2);

				if (tag.equals("clothes")) {
					// -----详细信息-----
					Map<String, String> itemInfo = listData.get(position-3);
					// The index is offset by the info, base and sep rows, and stays valid only
					// while those three tags remain at the front.
					titleText.setText(itemInfo.get("name"));
					contentText.setText(itemInfo.get("price"));
				}
				else if (tag.equals("clothes_all")){
					// -----合计-----
					titleText.setText("");
					contentText.setText("合计："+infoMap.get("total_all"));
					// The closing rows of a block hide sep1 and show sep2, while plain item rows
					// keep the layout's own separators.
					sep1.setVisibility(View.GONE);
					sep2.setVisibility(View.VISIBLE);
				}
				else if (tag.equals("total_all")){
					// -----订单总额-----
					titleText.setText("衣单总额");
					contentText.setText(infoMap.get("total_all"));
				}
				else if (tag.equals("conpon")){
					// -----优惠券-----
					titleText.setText("优惠券");
					contentText.setText("￥"+infoMap.get("conpon"));
				}
				else if (tag.equals("card")){
					// -----礼品卡-----
					titleText.setText("礼品卡");
					contentText.setText("￥"+infoMap.get("card"));
				}
				else if (tag.equals("total")){
					// -----付款金额-----
					titleText.setText("付款金额（"+Dictionary.mapDiscountName(Integer.valueOf(infoMap.get("discount")))+"）");
					// The title set just before parses discount with Integer.valueOf, which throws
					// NumberFormatException unless it is an integer string. The amount paid is
					// then shown in red.
					contentText.setTextColor(exActivity.getResources().getColorStateList(R.color.red));
					contentText.setText(infoMap.get("total"));
					sep1.setVisibility(View.GONE);
					sep2.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return view;
	}
}
