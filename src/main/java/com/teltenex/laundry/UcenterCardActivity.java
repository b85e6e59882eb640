/*
 * Lists the user's gift cards and activates new ones by code. initView fetches the myCards
 * endpoint and turns each entry into a map of id, amount, balance and code for CardAdapter.
 * addAction posts a code to addCard and, on success, clears the input and calls initView again so
 * the new card appears. Both requests read status the same way: "logout" opens the login prompt,
 * "false" shows the server's content message, and anything else is success.
 */
package com.teltenex.laundry;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.laundry.adapter.CardAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UcenterCardActivity extends CommonActivity {

	private ListView list1;
	private ProgressBar progressBar;
	private EditText addEdit;
	/**
	 * Replaced by a new list on each non-empty reload and used only to feed the adapter built at
	 * that time.
	 */
	private List<Map<String, String>> dataList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		showTitle("礼品卡");
		showBackButton();

		addEdit = (EditText)findViewById(R.id.addEdit);
		addEdit.setHint("请输入礼品卡号");
		addEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v,int keyCode,KeyEvent event) {
				// Acts only on key release, so one Enter press submits once instead of on both the
				// down and the up event.
				if (event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER) {
					String code = addEdit.getText().toString();
					if (code.length() > 0) {
						addAction();
					} else {
						hidePad();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it as usual.
				return false;
			}
		});
		Button addButton = (Button)findViewById(R.id.addButton);
		addButton.setText("激活");
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAction();
			}
		});

		list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		initView();
	}

	private void hidePad() {
		InputMethodManager imm = (InputMethodManager)addEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(addEdit.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void addAction() {
		// The keyboard is hidden first on both paths. Only the button can reach the empty-code
		// dialog below, because the Enter handler filters out empty input itself.
		hidePad();
		String code = addEdit.getText().toString();
		if (code.length() == 0) {
			showDialog("请输入礼品卡号");
		} else {
			showLoading("正在提交");
			RequestParams params = new RequestParams();
			params.put("code",code);
			HTTPUtils.post("addCard&device_id="+getDeviceId_2(),params,new MineAsyncHttpResponseHandle() {
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject jsonData = new JSONObject(response);
				    	if (jsonData.getString("status").equals("logout")) {
				    		showLogin();
				    	} else if (jsonData.getString("status").equals("false")) {
				    		showDialog(jsonData.getString("content"));
				    	} else {
				    		showDialog("礼品卡激活成功");
				    		// Clearing the field and reloading from the server keeps the list
				    		// matching the server's state instead of adding the card locally.
				    		addEdit.setText("");
							initView();
				    	}
					}catch(JSONException e) {
						e.printStackTrace();
					}
				}
				public void onFailure(Throwable error, String content) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(error, content);
				}
			});
		}
	}

	private void initView() {
		HTTPUtils.get("myCards&device_id="+getDeviceId_2(),null,new MineAsyncHttpResponseHandle() {
			public void onSuccess(String response) {
				// Only the first load shows the progress bar, because nothing makes it visible
				// again before a reload.
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonData = new JSONObject(response);
			    	if (jsonData.getString("status").equals("logout")) {
			    		showLogin();
			    	} else if (jsonData.getString("status").equals("false")) {
			    		showDialog(jsonData.getString("content"));
			    	} else {
			    		JSONArray infoList = jsonData.getJSONArray("list");
			    		// An empty list sets no adapter, so any adapter already on the list stays
			    		// in place; on the first load the list simply stays empty.
			    		if (infoList.length() > 0) {
			    			dataList = new ArrayList<Map<String,String>>();
			                JSONObject infoDetail;
			                for (int i = 0;i<infoList.length();i++) {
			                	// Every element must be an object holding all four keys. A missing
			                	// key throws, and the whole list is dropped because the adapter is
			                	// built only after the loop.
			                	infoDetail = (JSONObject)infoList.get(i);
			                	Map<String, String> map = new HashMap<String,String>();
			                	map.put("id", infoDetail.getString("id"));
			                	map.put("amount", infoDetail.getString("amount"));
			                	map.put("balance", infoDetail.getString("balance"));
			                	map.put("code", infoDetail.getString("code"));
			                	dataList.add(map);
			                }
			                CardAdapter adapter = new CardAdapter(UcenterCardActivity.this,dataList,2);
			                list1.setAdapter(adapter);
			    		}
			    	}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(Throwable error, String content) {
				progressBar.setVisibility(View.GONE);
				showToast("网络连接失败");
				super.onFailure(error, content);
			}
		});
	}
}
