/*
 * Lets the user submit a company code. The save button posts the entered text to the saveCompany
 * endpoint, and the returned status decides whether to open the login prompt, show the server's
 * error message, or show a success dialog through showDialogFinish. Unlike the address screen, it
 * takes no extras and sets no result.
 */
package com.teltenex.laundry;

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

public class UcenterCompanyActivity extends CommonActivity {
	private EditText companyEdit;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ucenter_company);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        companyEdit = (EditText)findViewById(R.id.company);
        companyEdit.setHint("输入公司代码");
        CharSequence text = companyEdit.getText();
        // Places the cursor after any text the field starts with.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
  
		showTitle("公司代码");
		showBackButton();
		Button rightButton = (Button)findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an empty field is rejected locally; whitespace-only text is posted as is.
				if (companyEdit.getText().toString().length() > 0) {
					showLoading("正在保存...");
					RequestParams params = new RequestParams();
					// Sent under the parameter name "code", not "company".
					params.put("code",companyEdit.getText().toString());
					HTTPUtils.post("saveCompany&device_id="+getDeviceId_2(),params,new MineAsyncHttpResponseHandle() {
			            public void onSuccess(String response){
			            	hideLoading();
			            	try {
								JSONObject jsonData = new JSONObject(response);
								// "false" shows the server's message; any other status shows the
								// success message.
								if (jsonData.getString("status").equals("logout")) {
									showLogin();
								} else if (jsonData.getString("status").equals("false")) {
									showDialog(jsonData.getString("content"));
								} else {
									showDialogFinish("公司代码输入成功，并享受对应公司折扣");
								}
			            	} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			            // The loading indicator is hidden on failure as well as on success, so
			            // every response path clears it.
			            public void onFailure(Throwable error,String content){
			            	hideLoading();
			            	showToast("网络连接失败");
			            	super.onFailure(error,content);
			            }
			        });
				} else {
					showDialog("请输入公司代码");
				}
			}
		});
	}
}
