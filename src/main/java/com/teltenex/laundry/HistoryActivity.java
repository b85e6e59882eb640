/*
 * Lists the user's laundry orders and lets one be cancelled. Each onResume requests "history" and
 * passes the reply to requestFinish with tag 100. The first reply creates the adapter; later
 * replies clear and refill the same list and notify the adapter. cancelOrder asks for confirmation
 * and then requests "cancelOrder" for cancelOid, which is public and not set in this class. A
 * successful cancel reply (tag 200) calls onResume, which reloads the list. In both cases a
 * "logout" status opens the login screen and "false" shows the server's message.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.laundry.adapter.HistoryAdapter;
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

public class HistoryActivity extends CommonActivity {
	
	private ListView list1;
	private ProgressBar progressBar;
	/**
	 * True until the first list reply is handled; it decides whether to build the adapter or
	 * refresh the existing one.
	 */
	private boolean init = true;
	private List<Map<String, String>> listData;
	private Map<String, String> map;
	private HistoryAdapter adapter;
	/**
	 * Order id sent by cancelOrder; it must be set before the confirm button is pressed.
	 */
	public String cancelOid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		showTitle("我的洗衣单");
		showBackButton();
		
		list1 = (ListView) findViewById(R.id.list1);
		list1.setDividerHeight(0);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The spinner is shown only here, so reloads on later resumes run without it until the
		// reply hides it.
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Requesting on every resume refreshes the list each time the screen comes back into view,
		// not only on first open.
		HTTPUtils.get("history&device_id=" + getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				requestFinish(response, 100);
			}
			
			@Override
			public void onFailure(Throwable throwable, String content) {
				progressBar.setVisibility(View.GONE);
				showToast("网络连接失败");
				super.onFailure(throwable, content);
			}
		});
	}
	
	/**
	 * tag 100 marks a history reply to parse into rows; tag 200 marks a cancel reply that only
	 * triggers a reload.
	 */
	private void requestFinish(String response, int tag) {
		try {
			JSONObject jsonData = new JSONObject(response);
			if (jsonData.getString("status").equals("logout")) {
				showLogin();
			} else if (jsonData.getString("status").equals("false")) {
				showDialog(jsonData.getString("content"));
			} else {
				if (tag == 100) {
					JSONArray infoList = jsonData.getJSONArray("list");
					if (init) {
						listData = new ArrayList<Map<String, String>>();
					} else {
						// Clearing keeps the list object that the adapter already holds, so
						// notifyDataSetChanged shows the new rows.
						listData.clear();
					}
					for (int i = 0; i < infoList.length(); i ++) {
						JSONObject infoDetail = (JSONObject) infoList.get(i);
						
						map = new HashMap<String, String>();
						map.put("id", infoDetail.getString("id"));
						map.put("status", infoDetail.getString("status"));
						map.put("type", infoDetail.getString("status_name"));
						// Amounts are shown with a yuan sign in front, for example "12.5" becomes
						// "￥12.5"; the "type" key holds the server's status_name.
						map.put("total_all", "￥" + infoDetail.getString("total_all"));
						map.put("total", "￥" + infoDetail.getString("total"));
						map.put("time", infoDetail.getString("time"));
						listData.add(map);
					}
					
					if (init) {
						adapter = new HistoryAdapter(HistoryActivity.this, listData);
						list1.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					
					init = false;
				} else if (tag == 200) {
					// Calling onResume directly sends a new history request, so the cancelled
					// order's new state comes from the server.
					onResume();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void cancelOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定取消该笔洗衣单");
		// The dialog cannot be dismissed with back; the user must pick confirm or cancel.
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				showLoading("正在取消...");
				HTTPUtils.get("cancelOrder&oid=" + cancelOid + "&device_id=" + getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
					@Override
					public void onSuccess(String response) {
						hideLoading();
						requestFinish(response, 200);
					}
					
					@Override
					public void onFailure(Throwable throwable, String content) {
						hideLoading();
						showToast("网络连接失败");
						super.onFailure(throwable, content);
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
