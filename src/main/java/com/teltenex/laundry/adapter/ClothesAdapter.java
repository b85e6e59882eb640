/*
 * Lists the garments of one selected group, with a spacer row at position 0 ahead of them, so each
 * position is one more than its data index. The constructor keeps the list of the group at
 * selectPosition and a discount label made by Dictionary from the hosting ClothesActivity's
 * discount. Each row shows name, discounted price, the shared discount label and the
 * struck-through original price, and carries its data map as the view tag.
 */
package com.teltenex.laundry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.laundry.ClothesActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;

import java.util.List;
import java.util.Map;

@SuppressLint({ "CutPasteId", "InflateParams" })
public class ClothesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> listData;
	private String discountStr;
	
	public ClothesAdapter(Context context, List<SimpeGroupItem> dataList, int selectPosition) {
		mInflater = LayoutInflater.from(context);
		// Only the selected group's list is kept, so showing another group needs a new adapter.
		listData = dataList.get(selectPosition).getListData();
		// The context must be a ClothesActivity or this cast throws.
		discountStr = Dictionary.mapDiscountName(((ClothesActivity)context).discount);
	}

	@Override
	public int getCount() {
		// One extra row for the spacer, so an empty group still yields one row.
		return listData.size() + 1;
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
		// Only the spacer at 0 is disabled; every garment row can be clicked.
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row;
		if (position == 0) {
			row = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else {
			Map<String, String> itemInfo = listData.get(position - 1);

			row = mInflater.inflate(R.layout.clothes_items, null);
			// Tagging the row with its map lets a click handler read the item from the view
			// without redoing the position offset.
			row.setTag(itemInfo);

			TextView itemName = (TextView) row.findViewById(R.id.itemTitle);
			itemName.setText(itemInfo.get("name"));
			TextView itemPriceMark = (TextView) row.findViewById(R.id.itemPriceMark);
			itemPriceMark.setText("￥");
			TextView itemPriceDiscount = (TextView) row.findViewById(R.id.itemPriceDiscount);
			itemPriceDiscount.setText(itemInfo.get("price_discount"));
			TextView itemPriceSep = (TextView) row.findViewById(R.id.itemPriceSep);
			itemPriceSep.setText(" / ");
			TextView itemDiscount = (TextView) row.findViewById(R.id.itemDiscount);
			itemDiscount.setText(discountStr);
			TextView itemPrice = (TextView) row.findViewById(R.id.itemPrice);
			// The original price is struck through so the discounted price reads as the current
			// one.
			itemPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			itemPrice.setText("原价:￥" + itemInfo.get("price"));
			// Every map must hold "checked"; only "1" makes the mark visible, any other value
			// leaves the layout's default.
			if (itemInfo.get("checked").equals("1")) {
				ImageView itemMark = (ImageView) row.findViewById(R.id.itemMark);
				itemMark.setVisibility(View.VISIBLE);
			}
		}
		return row;
	}

}
