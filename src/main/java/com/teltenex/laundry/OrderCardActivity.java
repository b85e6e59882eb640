/*
 * Lists the user's gift cards from the server, lets a new card be activated by code, and returns
 * the chosen card with the amount it will cover. That amount is capped by what is still due,
 * totalPrice minus couponPrice from the extras. initView loads the list and installs the row click
 * handler, and addAction posts a code and, on success, calls initView again to reload. The result
 * is written into the launching intent, which is pre-set to RESULT_CANCELED so that backing out
 * changes nothing.
 */
package com.teltenex.laundry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.laundry.adapter.CardAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCardActivity extends CommonActivity {
	private EditText addEdit;
	private ListView list1;
	private List<Map<String, String>> dataList;
	private ProgressBar progressBar;
	private BigDecimal needPrice;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		intent = this.getIntent();
		this.setResult(RESULT_CANCELED, intent);
		
		BigDecimal totalPrice = new BigDecimal(intent.getExtras().getString("totalPrice"));
		BigDecimal couponPrice = new BigDecimal(intent.getExtras().getString("couponPrice"));
		// Both extras must be decimal strings; for example a total of 50 with a 20 coupon leaves
		// needPrice at 30.
		this.needPrice = totalPrice.subtract(couponPrice);

		this.showTitle("礼品卡");
		this.showBackButton();

		addEdit = (EditText) this.findViewById(R.id.addEdit);
		addEdit.setHint("请输入礼品卡号");// 提示
		addEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key release activates a typed code, or only hides the keyboard when the
				// field is empty; returning false lets the key event continue to default handling.
				if (event.getAction() == KeyEvent.ACTION_UP&& keyCode == KeyEvent.KEYCODE_ENTER) {
					String code = addEdit.getText().toString();
					if (code.length() > 0) {
						addAction();
					} else {
						hidePad();
					}
				}
				return false;
			}
		});
		
		Button addButton = (Button) this.findViewById(R.id.addButton);
		addButton.setText("激活");
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderCardActivity.this.addAction();
			}
		});

		list1 = (ListView) this.findViewById(R.id.list1);
		list1.setDividerHeight(0);

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		this.initView();
	}

	private void hidePad() {
		InputMethodManager imm = (InputMethodManager) addEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports itself active; HIDE_NOT_ALWAYS
		// leaves it up if it was shown with SHOW_FORCED.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(addEdit.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void addAction() {
		this.hidePad();
		String code = addEdit.getText().toString();
		// Checked again here because the button reaches addAction without the key listener's empty
		// test.
		if (code.length() == 0) {
			showDialog("请输入礼品卡号");
		} else {
			showLoading("正在提交");
			RequestParams params = new RequestParams();
			params.put("code", code);
			HTTPUtils.post("addCard&device_id="+getDeviceId_2(), params,
					new MineAsyncHttpResponseHandle() {
						@Override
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
									// After activation the field is cleared and the list is
									// fetched again, so the new card appears.
									addEdit.setText("");
									OrderCardActivity.this.initView();
								}
							} catch (JSONException e) {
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

	private void initView() {
		// No request parameters are sent; the device id travels in the action string, as with
		// addCard.
		HTTPUtils.get("cards&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonData = new JSONObject(response);
					if (jsonData.getString("status").equals("logout")) {
						showLogin();
					} else if (jsonData.getString("status").equals("false")) {
						showDialog(jsonData.getString("content"));
					} else {
						JSONArray infoList = jsonData.getJSONArray("list");
						// An empty list leaves any previous adapter and click handler in place.
						if (infoList.length() > 0) {
							// Each row keeps id, amount, balance and code as strings; a missing
							// key throws JSONException, and no adapter is set from that response.
							dataList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < infoList.length(); i++) {
								JSONObject infoDetail = (JSONObject) infoList.get(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", infoDetail.getString("id"));
								map.put("amount", infoDetail.getString("amount"));
								map.put("balance", infoDetail.getString("balance"));
								map.put("code", infoDetail.getString("code"));
								dataList.add(map);
							}
							// CardAdapter is built in mode 1. The click handler below ignores
							// position 0, treats position 1 as clearing the card and starts the
							// cards at position 2.
							CardAdapter adapter = new CardAdapter(OrderCardActivity.this, dataList, 1);
							list1.setAdapter(adapter);
							
							//设置listview监听
							list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									// Position 1 returns "0" for both id and price, which the
									// order screen stores as no card.
									if (position == 1) {
										intent.putExtra("cardID", "0");
										intent.putExtra("cardPrice", "0");
										setResult(RESULT_OK, intent);
										finish();
									} else if (position > 1) {
										// Card rows are offset by two, so position 2 maps to
										// dataList index 0.
										Map<String, String> cardInfo = dataList.get(position-2);
										BigDecimal balance = new BigDecimal(cardInfo.get("balance"));
										// A card with zero balance is ignored and the screen stays
										// open. Otherwise the price is the smaller of balance and
										// needPrice: with needPrice 30, a balance of 100 gives 30
										// and a balance of 25 gives 25.
										if (balance.compareTo(new BigDecimal("0")) > 0) {
											intent.putExtra("cardID", cardInfo.get("id"));
											if (balance.compareTo(needPrice) > 0) {
												intent.putExtra("cardPrice", needPrice.toString());
											} else {
												intent.putExtra("cardPrice", balance.toString());
											}
											setResult(RESULT_OK, intent);
											finish();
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
					// The spinner is hidden on failure just as on success.
					progressBar.setVisibility(View.GONE);
					showToast("网络连接失败");
					super.onFailure(arg0, arg1);
			}
		});
	}
}
