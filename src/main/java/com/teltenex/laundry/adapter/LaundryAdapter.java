/*
 * Lists the clothes chosen for an order between a top spacer row and a footer row. The footer
 * totals the piece count and the price sum, scaled by the activity's discount. Each item row
 * either opens LaundryNumActivity to change the count or, in edit mode, deletes the item through
 * the activity. The context must be a LaundryActivity, whose discount and deletePosition fields
 * and toNext and deleteClothes methods the rows use.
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

import com.teltenex.laundry.LaundryActivity;
import com.teltenex.laundry.LaundryNumActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class LaundryAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private LaundryActivity exActivity;
	private List<Map<String, String>> listData;
	private Boolean isEdit;
	
	public LaundryAdapter(Context context, List<Map<String, String>> listData, Boolean isEdit){
		mInflater = LayoutInflater.from(context);
		exActivity = (LaundryActivity)context;
		this.listData = listData;
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		// One spacer row, one row per item and the footer, so an empty list still gives two rows.
		return listData.size()+2;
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
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		// ==========获取View==========
		if (position == 0) {
			// --------顶行--------
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == getCount()-1) {
			// --------底部--------
			view = mInflater.inflate(R.layout.laundry_items_footer, null);
			
			// Both totals are recomputed from listData each time the footer is built, so they
			// reflect counts changed since the last draw.
			int totalG=0;
			int totalPrice=0;
			for (int i = 0; i < listData.size(); i++) {
				Map<String, String> tmpMap = listData.get(i);
				// num and price must be integer strings, because Integer.valueOf throws otherwise.
				// Example: items with num 2 and price 10, and num 1 and price 15, give totalG 3
				// and totalPrice 35.
				totalG += Integer.valueOf(tmpMap.get("num"));
				int num=Integer.valueOf(tmpMap.get("num"));
				totalPrice += Integer.valueOf(tmpMap.get("price"))*num;
			}
			
			// 计算
			BigDecimal totalPriceB = new BigDecimal(totalPrice);
			// The activity's discount code is turned into a multiplier; the footer shows the sum,
			// the multiplier and their product.
			BigDecimal discount = Dictionary.mapDiscount(exActivity.discount);

			// Number/Total
			TextView totalText = (TextView) view.findViewById(R.id.itemTotal);
			totalText.setText(totalG+"件衣物，会员价总计："+totalPriceB+" X "+discount+" = ");
			// Total price and next button
			TextView totalPriceText = (TextView) view.findViewById(R.id.itemTotalPrice);
			// The product is shown as BigDecimal prints it, with whatever scale the multiplication
			// gives.
			totalPriceText.setText(totalPriceB.multiply(discount)+"元");
			Button nextButton = (Button) view.findViewById(R.id.itemNext);
			nextButton.setText("下一步");
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exActivity.toNext();
				}
			});

			return view;
		} else {
			// --------衣物信息--------
			Map<String, String> infoDetail = listData.get(position - 1);
			// Position 0 is the spacer, so item rows map back to listData with minus 1.
			view = mInflater.inflate(R.layout.laundry_items, null);

			TextView nameText = (TextView) view.findViewById(R.id.itemTitle);
			nameText.setText(infoDetail.get("name"));
			
			TextView priceText = (TextView) view.findViewById(R.id.itemPrice);
			priceText.setText("￥" + infoDetail.get("price"));
			
			Button numButton = (Button) view.findViewById(R.id.itemNum);
			numButton.setText(infoDetail.get("num"));
			numButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(exActivity, LaundryNumActivity.class);
					// The count screen receives the list index, not the row position.
					intent.putExtra("position", position-1);
					intent.putExtra("name", listData.get(position-1).get("name"));
					intent.putExtra("num", listData.get(position-1).get("num"));
					exActivity.startActivity(intent);
				}
			});

			Button delButton = (Button) view.findViewById(R.id.itemDel);
			delButton.setText("删除");
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is set before deleteClothes is called, so the activity has it in
					// place when the method runs.
					exActivity.deletePosition = position-1;
					exActivity.deleteClothes();
				}
			});
			
			// isEdit is fixed when the adapter is built. Edit mode shows only the delete button;
			// otherwise only the count button is shown.
			if (isEdit) {
				numButton.setVisibility(View.GONE);
				delButton.setVisibility(View.VISIBLE);
			} else {
				numButton.setVisibility(View.VISIBLE);
				delButton.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
