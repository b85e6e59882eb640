/*
 * Shows server-supplied garment and shoe items grouped by category, and lets the user add items to
 * or remove them from the laundry basket list held by Global. onCreate reads the "cid" extra and
 * requests "clothes". It builds dataList, one SimpeGroupItem per category, and marks each item
 * "checked" if its cid is already in the basket. createModeSelect then draws the category tab bar,
 * and a ClothesAdapter shows the group at selectPosition. Tapping a tab rebuilds the tabs and the
 * adapter. Tapping a row toggles the basket entry, updates the count on the basket button, writes
 * the basket back to Global and redraws the list.
 */
package com.teltenex.laundry;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltenex.laundry.adapter.ClothesAdapter;
import com.teltenex.laundry.adapter.SimpeGroupItem;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.teltenex.laundry.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClothesActivity extends CommonActivity {
	
	private Global global;
	/**
	 * Basket entries taken from Global, each a map with cid, name, price and num; rows are added
	 * and removed here and the list is written back to Global.
	 */
	private List<Map<String, String>> laundryData;
	/**
	 * Zero width with weight 1, so every category tab gets an equal share of the bar.
	 */
	LinearLayout.LayoutParams params;
	/**
	 * paramsBottom is a 50dp by 5dp strip at the bottom centre, used as the underline of the
	 * selected tab.
	 */
	RelativeLayout.LayoutParams paramsFull, paramsBottom;
	private RelativeLayout layout_mode, layout_button;
	private LinearLayout layout_mode_c;
	private Button toLaundry;
	private ProgressBar progressBar;
	private ListView list1;
	/**
	 * Replaced by the response's "discount" value on a successful load.
	 */
	public int discount = 1;
	private ClothesAdapter adapter;
	private List<SimpeGroupItem> dataList;
	/**
	 * Category cid from the starting intent, matched against each category's cid to choose the
	 * first tab shown.
	 */
	private int selectedCid = 0;
	/**
	 * Index into dataList of the category whose items the list shows; 0 unless a category matches
	 * selectedCid.
	 */
	private int selectPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.clothes);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		global = (Global) getApplicationContext();
		// The starting intent must carry extras, or getExtras() returns null; if "cid" is absent,
		// getInt gives 0.
		selectedCid = getIntent().getExtras().getInt("cid");
		showTitle("添加待洗衣物、鞋");
		showBackButton();
		
		laundryData = global.getLaundryData();
		
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		paramsFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsBottom = new RelativeLayout.LayoutParams(ViewUtils.dip2px(ClothesActivity.this, 50), ViewUtils.dip2px(ClothesActivity.this, 5));
		paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		layout_mode = (RelativeLayout) findViewById(R.id.layout_mode);
		layout_mode_c = (LinearLayout) findViewById(R.id.layout_mode_c);
		layout_button = (RelativeLayout) findViewById(R.id.layout_button);
		
		toLaundry = (Button) findViewById(R.id.toLaundry);
		toLaundry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The basket button only moves to the laundry tab when the basket holds at least
				// one entry; otherwise it shows a dialog and stays on this screen.
				if (laundryData.size() > 0) {
					global.getMaintabs().turnToLaundry();
					finish();
				} else {
					showDialog("至少要选中一件衣物");
				}
			}
		});
		
		list1 = (ListView) findViewById(R.id.list1);
		list1.setDividerHeight(0);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		// The list click listener is attached only inside this success callback, so rows cannot be
		// toggled before the catalog loads.
		HTTPUtils.get("clothes&device_id=" + getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonData = new JSONObject(response);
					JSONArray infoList = jsonData.getJSONArray("list");
					// A missing "list" or "discount" key throws JSONException, which skips the
					// rest of the build and shows the network-failure toast.
					discount = jsonData.getInt("discount");
					
					dataList = new ArrayList<SimpeGroupItem>();
					for (int i = 0; i < infoList.length(); i ++) {
						JSONObject infoDetail = (JSONObject) infoList.get(i);
						JSONArray contentList = infoDetail.getJSONArray("content");
						
						List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
						for (int j = 0; j < contentList.length(); j ++) {
							JSONObject contentDetail = (JSONObject) contentList.get(j);
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("cid", contentDetail.getString("cid"));
							map.put("name", contentDetail.getString("name"));
							map.put("price", contentDetail.getString("price"));
							map.put("price_discount", contentDetail.getString("price_discount"));
							// Each item starts unchecked and becomes "1" only if a basket entry
							// has the same cid string, so reopening the screen shows earlier
							// choices.
							map.put("checked", "0");
							
							for (int k = 0; k < laundryData.size(); k ++) {
								if (contentDetail.getString("cid").equals(laundryData.get(k).get("cid"))) {
									map.put("checked", "1");
									break;
								}
							}
							listData.add(map);
						}
						dataList.add(new SimpeGroupItem(infoDetail.getString("type"), listData));
						// The "> 0" test stops a missing extra (0) from matching a category whose
						// cid is 0; for example, selectedCid 7 matching the category at index 2
						// makes selectPosition 2.
						if (selectedCid == infoDetail.getInt("cid") && selectedCid > 0) {
							selectPosition = i;
						}
					}
					
					createModeSelect();
					
					// The label counts pieces, not entries: two basket entries with num 1 and 3
					// give a total of 4 and the label "洗衣篮（4）".
					int clothesTotal = 0;
					for (int i = 0; i < laundryData.size(); i ++) {
						clothesTotal += Integer.valueOf(laundryData.get(i).get("num"));
					}
					if (clothesTotal > 0) {
						toLaundry.setText("洗衣篮（" + clothesTotal + "）");
					} else {
						toLaundry.setText("洗衣篮");
					}
					
					layout_button.setVisibility(View.VISIBLE);
					// The adapter receives the whole dataList plus selectPosition, so switching
					// category means building a new adapter, not changing data.
					adapter = new ClothesAdapter(ClothesActivity.this, dataList, selectPosition);
					list1.setAdapter(adapter);
					list1.setOnItemClickListener(new List1OnItemClickListener());
					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("网络连接失败");
				}
			}
			
			@Override
			public void onFailure(Throwable throwable, String content) {
				progressBar.setVisibility(View.GONE);
				showToast("网络连接失败");
				super.onFailure(throwable, content);
			}
		});
	}
	
	private void createModeSelect() {
		// Clearing first lets this method be called again after a tab tap without duplicating
		// tabs.
		layout_mode_c.removeAllViews();
		// With one category or none, the tab bar is hidden and only the list shows.
		if (dataList.size() > 1) {
			for (int i = 0; i < dataList.size(); i ++) {
				RelativeLayout detailLayout = new RelativeLayout(ClothesActivity.this);
				detailLayout.setLayoutParams(params);
				// Only the tab at selectPosition gets the blue underline strip beneath its button.
				if (selectPosition == i) {
					TextView selectedText = new TextView(ClothesActivity.this);
					selectedText.setLayoutParams(paramsBottom);
					selectedText.setBackgroundResource(R.color.nav_blue);
					detailLayout.addView(selectedText);
				}
				Button detailButton = new Button(ClothesActivity.this);
				detailButton.setLayoutParams(paramsFull);
				detailButton.setBackgroundDrawable(null);
				// The tab index is stored as a string tag and parsed back in onClick, so one
				// listener shape serves every tab.
				detailButton.setTag(i + "");
				detailButton.setText(dataList.get(i).getTitle());
				detailButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Redrawing the tabs moves the underline, and the new adapter switches the
						// list to the tapped category.
						selectPosition = Integer.valueOf((String) v.getTag());
						
						createModeSelect();
						
						adapter = new ClothesAdapter(ClothesActivity.this, dataList, selectPosition);
						list1.setAdapter(adapter);
					}
				});
				detailLayout.addView(detailButton);
				layout_mode_c.addView(detailLayout);
			}
			layout_mode.setVisibility(View.VISIBLE);
		} else {
			layout_mode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Toggles the tapped item of the shown category in the basket, then refreshes the basket
	 * label, Global and the list.
	 */
	class List1OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String typeName = dataList.get(selectPosition).getTitle();
			List<Map<String, String>> listData = dataList.get(selectPosition).getListData();
			// Row positions are offset by one from item indices: position 1 maps to item 0 of the
			// shown category.
			Map<String, String> map = listData.get(position - 1);
			// A checked item removes the first basket entry with its cid; an unchecked one adds a
			// new entry with num "1", so a new item always starts at one piece.
			if (map.get("checked").equals("1")) {
				for (int i = 0; i < laundryData.size(); i ++) {
					if (laundryData.get(i).get("cid").equals(map.get("cid"))) {
						laundryData.remove(i);
						break;
					}
				}
				map.put("checked", "0");
			} else {
				Map<String, String> laundryMap = new HashMap<String, String>();
				laundryMap.put("cid", map.get("cid"));
				laundryMap.put("name", map.get("name"));
				laundryMap.put("price", map.get("price"));
				laundryMap.put("num", "1");
				laundryData.add(laundryMap);
				
				map.put("checked", "1");
			}
			
			int clothesTotal = 0;
			for (int i = 0; i < laundryData.size(); i ++) {
				clothesTotal += Integer.valueOf(laundryData.get(i).get("num"));
			}
			if (clothesTotal > 0) {
				toLaundry.setText("洗衣篮（" + clothesTotal + "）");
			} else {
				toLaundry.setText("洗衣篮");
			}
			
			// Storing the basket in Global and asking the main tabs to recheck their red dot keeps
			// the other tabs in step with this change.
			global.setLaundryData(laundryData);
			global.getMaintabs().checkRedDot();
			
			// The changed item and its group are put back into dataList before
			// notifyDataSetChanged, so the redraw shows the new checked state.
			listData.set(position - 1, map);
			dataList.set(selectPosition, new SimpeGroupItem(typeName, listData));
			
			adapter.notifyDataSetChanged();
		}
	}
}
