/*
 * Lets the user edit and save an address. The current value arrives as the "address" extra, and
 * the save button posts the edited text to the saveAddress endpoint. On success the new value goes
 * back to the caller in the same intent with RESULT_OK; UcenterBaseActivity starts this screen
 * with request code 3 and reads that extra.
 */
package com.teltenex.laundry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterAddressActivity extends CommonActivity {

	private EditText addressEdit;
	private Intent intent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_address);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		intent = getIntent();
		// Set first so that leaving before a successful save, for example with the back button,
		// reports RESULT_CANCELED and the caller keeps its old value.
		setResult(Activity.RESULT_CANCELED, intent);

		// The caller must supply an extras bundle; a missing "address" key only leaves the field
		// empty.
		String address = intent.getExtras().getString("address");
		addressEdit = (EditText)findViewById(R.id.address);
		addressEdit.setHint("输入您的详细地址");
		addressEdit.setText(address);
		CharSequence text = addressEdit.getText();
		// Puts the cursor at the end of the prefilled text so that typing appends to it.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}

		showTitle("地址");
		showBackButton();
		Button rightButton = (Button)findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field shows a prompt instead of posting; whitespace-only text counts as
				// non-empty and is sent.
				if (addressEdit.getText().toString().length() > 0) {
					showLoading("正在保存...");
					RequestParams params = new RequestParams();
					params.put("address",addressEdit.getText().toString());
					HTTPUtils.post("saveAddress&device_id="+getDeviceId_2(),params,new MineAsyncHttpResponseHandle() {
			            public void onSuccess(String response){
			            	hideLoading();
			            	try {
								JSONObject jsonData = new JSONObject(response);
								if (jsonData.getString("status").equals("logout")) {
									showLogin();
								} else {
									// Any status other than "logout" counts as saved. The text is
									// read again from the field and written into the incoming
									// intent, which is what the caller receives in
									// onActivityResult.
									intent.putExtra("address",addressEdit.getText().toString());
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
			            	} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			            public void onFailure(Throwable error,String content){
			            	hideLoading();
			            	showToast("网络连接失败");
			            	super.onFailure(error,content);
			            }
			        });
				} else {
					showDialog("请输入您的详细地址");
				}
			}
		});
	};
}
