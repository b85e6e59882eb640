/*
 * Shows the user's coupons in a list loaded from the server and lets them redeem a new coupon code
 * typed into a text field. onCreate connects the field's Enter key and the add button to
 * addAction, shows the progress bar and calls initView for the first load. When addAction's post
 * succeeds, it clears the field and calls initView again, so the list is rebuilt from the server.
 * Both requests branch on the response's "status": "logout" opens the login screen, "false" shows
 * the server's "content" text, and any other value counts as success.
 */
package com.teltenex.laundry;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

public class UcenterCouponActivity extends CommonActivity {
	private EditText addEdit;									//添加优惠券
	private ListView list1;										//优惠券列表
	private List<Map<String, String>> dataList;					//列表显示数据源
	private ProgressBar progressBar;							//进度条
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list_search);
		//设置标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.showTitle("优惠券");
		//设置返回键
		super.showBackButton();
		//添加优惠券
		addEdit = (EditText)findViewById(R.id.addEdit);
		addEdit.setHint("请输入优惠券码");
		addEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter acts, so a single press does not submit twice (once on
				// down, once on up); returning false below still lets the field handle the key
				// itself.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER) {
					String code = addEdit.getText().toString();
					// An empty field only dismisses the keyboard here, instead of reaching
					// addAction's empty-code dialog.
					if(code.length() > 0) {
						addAction();
					} else {
						hidePad();
					}
				}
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
		//初始化列表
		list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);
		//初始化进度条
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The bar stays visible only until the first initView response or failure hides it; later
		// reloads after adding a coupon do not show it again.
		progressBar.setVisibility(View.VISIBLE);
		//初始化列表用户数据
		initView();
	}
	
	private void hidePad() {
		InputMethodManager imm = (InputMethodManager)addEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is sent only while the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(addEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void addAction() {
		// The keyboard is hidden before validation, so it is dismissed whether the code is empty
		// or submitted.
		hidePad();
		String code = addEdit.getText().toString();
		if(code.length() == 0) {
			showDialog("请输入优惠券码");
		} else {
			showLoading("正在提交");
			RequestParams params = new RequestParams();
			params.put("code", code);
			// The device id is appended to the action in the request path, while the coupon code
			// travels as a POST parameter.
			HTTPUtils.post("addCoupon&device_id="+super.getDeviceId_2(), params, new MineAsyncHttpResponseHandle() {
				@Override
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject jsonData = new JSONObject(response);
						if(jsonData.getString("status").equals("logout")) {
							showLogin();
						} else if(jsonData.getString("status").equals("false")) {
							showDialog(jsonData.getString("content"));
						} else {
							showDialog("优惠券添加成功");
							addEdit.setText("");
							initView();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				@Override
				public void onFailure(Throwable error, String content) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(error, content);
				}						
			});
		}
	}
	
	/**
	 * 初始化优惠券列表
	 */
	private void initView() {	
		HTTPUtils.get("myCoupons&device_id="+super.getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonData = new JSONObject(response);
					if(jsonData.getString("status").equals("logout")) {
						showLogin();
					} else if(jsonData.getString("status").equals("false")) {
						showDialog(jsonData.getString("content"));
					} else {
						JSONArray infoList = jsonData.getJSONArray("list");
						// An empty "list" leaves the current adapter in place, so on the first
						// load the list stays blank and after a reload the earlier items stay
						// shown.
						if (infoList.length() > 0) {
							dataList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < infoList.length(); i++) {
								// Every entry must carry all six keys; a missing one throws
								// JSONException, and the adapter is never replaced with the partly
								// built list.
								JSONObject infoDetail = (JSONObject)infoList.get(i);
								Map<String, String> map=new HashMap<String, String>();
								map.put("id", infoDetail.getString("id"));
								map.put("status", infoDetail.getString("status"));
								map.put("amount", infoDetail.getString("amount"));
								map.put("title", infoDetail.getString("title"));
								map.put("remark", infoDetail.getString("remark"));
								map.put("endtime", infoDetail.getString("endtime"));
								dataList.add(map);
							}
							// dataList and the adapter are rebuilt on every successful load, never
							// appended to.
							CouponAdapter adapter = new CouponAdapter(UcenterCouponActivity.this, dataList, 2);
							list1.setAdapter(adapter);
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
