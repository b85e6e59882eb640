/*
 * Lets the user pick a coupon for an order, or add a new coupon code, and hands the choice back to
 * the activity that started it. The Enter key and the add button both lead to addAction, which
 * posts the code and, on success, calls initView again so the new coupon shows up. initView loads
 * the coupon list into dataList and a CouponAdapter, and installs a click handler that puts
 * couponID and couponPrice on the launching intent, sets RESULT_OK and finishes. Both requests
 * read the same reply shape: status "logout" opens login, "false" shows content in a dialog, and
 * anything else counts as success.
 */
package com.teltenex.laundry;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.laundry.adapter.CouponAdapter;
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

public class OrderCouponActivity extends CommonActivity{
	private ListView list1;
	private EditText addEdit;
	/**
	 * Rebuilt only when a load returns a non-empty list, so an empty reply leaves the previous
	 * rows and adapter in place; a row at list position p reads index p - 2.
	 */
	private List<Map<String, String>> dataList;
	private ProgressBar progressBar;
	/**
	 * The launching intent, reused as the result intent, so extras put on it here are what the
	 * caller receives.
	 */
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.base_list_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);//标题
		
		intent = getIntent();
		// Set up front so that leaving with Back, without picking a row, reports RESULT_CANCELED.
		setResult(RESULT_CANCELED, intent);
		
		showTitle("优惠券");
		showBackButton();
		
		addEdit = (EditText)findViewById(R.id.addEdit);
		addEdit.setHint("请输入优惠券码");
		addEdit.setOnKeyListener(new OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter acts, so one press submits once rather than on both
				// down and up; with an empty field it just hides the keyboard.
				if(event.getAction() == KeyEvent.ACTION_UP){					
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						String code = addEdit.getText().toString();
						if(code.length() > 0){
							addAction();
						}else{
							hidePad();
						}
					}
				}
				// Returning false leaves the event unconsumed, so the EditText still gets its
				// default key handling.
				return false;
			}
		});
		
		Button addButton = (Button)findViewById(R.id.addButton);
		addButton.setText("添加");
		addButton.setOnClickListener(new OnClickListener() {			
			@Override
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
	
	private void hidePad(){
		InputMethodManager imm = (InputMethodManager)addEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);//获取输入法管理器

		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(addEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法
		}
	}
	
	private void addAction(){
		// The keyboard is hidden before validation, so it also goes away when the empty-code
		// dialog appears.
		hidePad();

		final String code = addEdit.getText().toString();
		if(code.length() == 0){
			showDialog("请输入优惠券码");
		}else{
			showLoading("正在提交");
			RequestParams params = new RequestParams();
			params.put("code", code);
			// The device id travels in the action string, while the code is sent as the POST
			// parameter "code".
			HTTPUtils.post("addCoupon&device_id="+getDeviceId_2(), params, new MineAsyncHttpResponseHandle(){
				@Override
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject jsonData = new JSONObject(response);
						if(jsonData.getString("status").equals("logout")){
							showLogin();
						}else if(jsonData.getString("status").equals("false")){
							showDialog(jsonData.getString("content"));
						}else{
							showDialog("优惠券添加成功");
							// Clearing the field and reloading makes the newly added coupon appear
							// in the list.
							addEdit.setText("");
							initView();//重新加载列表
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged; the loading dialog was
						// already hidden above.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(arg0, arg1);
				}
			});
		}
	}
	
	private void initView(){
		HTTPUtils.get("coupons&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
			@Override
			public void onSuccess(String response) {
				// Hidden on both the success and failure paths, so the spinner from onCreate never
				// stays up.
				progressBar.setVisibility(View.GONE);

				try {
					JSONObject jsonData = new JSONObject(response);
					if(jsonData.getString("status").equals("logout")){
						showLogin();
					}else if(jsonData.getString("status").equals("false")){
						showDialog(jsonData.getString("content"));
					}else{
						JSONArray infoList = jsonData.getJSONArray("list");
						if (infoList.length() > 0) {
							dataList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < infoList.length(); i++) {
								// Each element must be an object with all six string keys, or a
								// JSONException ends the whole load with the list unchanged.
								JSONObject infoDetail = (JSONObject) infoList.get(i);
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", infoDetail.getString("id"));
								map.put("status", infoDetail.getString("status"));
								map.put("amount", infoDetail.getString("amount"));
								map.put("title", infoDetail.getString("title"));
								map.put("remark", infoDetail.getString("remark"));
								map.put("endtime", infoDetail.getString("endtime"));
								
								dataList.add(map);			
							}
							CouponAdapter adapter = new CouponAdapter(OrderCouponActivity.this,dataList,1);
							list1.setAdapter(adapter);
							
							list1.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> l, View v, int position, long id) {
									// Position 0 does nothing; position 1 returns couponID "0" and
									// couponPrice "0"; position 3, for example, reads
									// dataList.get(1).
									if(position == 1){
										intent.putExtra("couponID", "0");
										intent.putExtra("couponPrice", "0");
										setResult(RESULT_OK, intent);
										finish();
									}else if(position > 1){
										Map<String, String> couponInfo = dataList.get(position - 2);
										// Only status 0 can be chosen; a non-numeric status makes
										// Integer.valueOf throw NumberFormatException.
										int status = Integer.valueOf(couponInfo.get("status"));
										if(status == 0){
											intent.putExtra("couponID", couponInfo.get("id"));
											intent.putExtra("couponPrice", couponInfo.get("amount"));
											setResult(RESULT_OK, intent);
											finish();
										}else{
											showDialog("优惠券不能使用");
										}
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
			public void onFailure(Throwable arg0, String arg1) {
				progressBar.setVisibility(View.GONE);
				showToast("网络连接失败");
				super.onFailure(arg0, arg1);
			}
		});
	}
}
