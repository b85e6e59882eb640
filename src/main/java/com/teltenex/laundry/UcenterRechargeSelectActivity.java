/*
 * Shows the recharge amounts offered by the server and returns the one the user taps to the
 * activity that started it. onCreate marks the result as cancelled and starts the request. The
 * success callback turns the JSON list into dataList and binds the adapter and click listener. A
 * tap puts the row's id, total and discount on the original intent and finishes with RESULT_OK.
 */
package com.teltenex.laundry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.laundry.adapter.UcenterRechargeSelectAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UcenterRechargeSelectActivity extends CommonActivity {
	private ListView list1;
	private ProgressBar progressBar;
	/**
	 * The intent that started this screen, reused as the result intent so the caller receives the
	 * extras added on tap.
	 */
	private Intent intent;
	/**
	 * Built only after a successful, non-empty reply; row clicks index into it.
	 */
	private List<Map<String, String>> dataList;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		intent = getIntent();
		// Leaving before a tap, for example with the back button, returns RESULT_CANCELED to the
		// caller.
		setResult(Activity.RESULT_CANCELED, intent);
		showTitle("充值金额");
		showBackButton();
		
		list1 = (ListView) findViewById(R.id.list1);
		list1.setDividerHeight(0);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Stays visible until the request ends; both the success and the failure callbacks hide
		// it.
		progressBar.setVisibility(View.VISIBLE);
		initView();
	}
	
	private void initView(){
		HTTPUtils.get("rechargeList&device_id=" + getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
			@Override
		    public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
                try {
					JSONObject jsonData = new JSONObject(response);
					if(jsonData.getString("status").equals("logout")){
						showLogin();
					}else if(jsonData.getString("status").equals("false")){
						showDialog(jsonData.getString("content"));
					}else{
						JSONArray infoList = jsonData.getJSONArray("list");
						// An empty list leaves the ListView with no adapter and no click listener,
						// so nothing can be picked.
						if(infoList.length() > 0){
							dataList = new ArrayList<Map<String, String>>();
							for(int i=0; i<infoList.length(); i++) {
								// Each entry must be an object with id, total and discount,
								// otherwise a JSONException stops the loop and no adapter is
								// bound.
								JSONObject infoDetail = (JSONObject) infoList.get(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", infoDetail.getString("id"));
								map.put("total", infoDetail.getString("total"));
								map.put("discount", infoDetail.getString("discount"));
								dataList.add(map);
							}
							UcenterRechargeSelectAdapter adapter = new UcenterRechargeSelectAdapter(UcenterRechargeSelectActivity.this, dataList);
							list1.setAdapter(adapter);
							list1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
									// Position 0 is skipped and other rows map to dataList at
									// position minus one, so tapping position 2 picks the second
									// amount.
									if(position > 0){
										Map<String, String> itemInfo = dataList.get(position-1);
										intent.putExtra("id", itemInfo.get("id"));
										intent.putExtra("total", itemInfo.get("total"));
										// Discount is parsed to an int to match the caller's
										// getInt; a non-integer string throws
										// NumberFormatException here.
										intent.putExtra("discount", Integer.valueOf(itemInfo.get("discount")));
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				progressBar.setVisibility(View.GONE);
				showToast("网络连接失败");
				super.onFailure(error, content);
			}
		});
	}
}
