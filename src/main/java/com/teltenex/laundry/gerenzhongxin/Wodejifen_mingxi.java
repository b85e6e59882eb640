/*
 * Shows a fixed list of four point records. onCreate builds one map per index from the parallel
 * title, time and number arrays. It hands the maps to a SimpleAdapter, which copies the value of
 * each key in from into the view at the same position in to.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.teltenex.laundry.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Wodejifen_mingxi extends ListActivity {

	/**
	 * from and to pair by index, so title goes to grjf_title, time to grjf_neirong and number to
	 * grjf_fenshu. Both arrays must have the same length.
	 */
	String[] from = { "title", "time", "number" };
	int[] to = { R.id.grjf_title, R.id.grjf_neirong, R.id.grjf_fenshu };

	String[] title = { "洗衣赠送积分奖励（订单号：1234）", "回收衣架积分", "洗衣赠送积分奖励（订单号：1234）", "洗衣奖励" };
	String[] time = { "2015-5-12 9：32", "2015-5-12 9：32", "2015-5-12 9：32",
			"2015-5-12 9：32" };
	String[] number = { "+32", "+32", "+32", "+32", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodejifen_mingxi);
		list = new ArrayList<HashMap<String, String>>();
		// The bound of 4 must not exceed the length of the title, time or number array.
		for (int i = 0; i < 4; i++) {
			map = new HashMap<String, String>();
			map.put("title", title[i]);
			map.put("time", time[i]);
			map.put("number", number[i]);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_grzx_jifen, from, to);
		setListAdapter(adapter);

	}

	/**
	 * onCreate assigns these before the adapter reads them.
	 */
	ArrayList<HashMap<String, String>> list = null;
	HashMap<String, String> map = null;
}
