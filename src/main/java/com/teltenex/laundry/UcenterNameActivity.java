/*
 * Edits the user's nickname. The field is pre-filled from the launching intent's "name" extra, and
 * the save button posts the new value. On success the value is returned to the caller under "name"
 * with RESULT_OK and the screen closes.
 */
package com.teltenex.laundry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterNameActivity extends CommonActivity {
	private EditText nicknameEdit;							//称呼
	private Intent intent;									//获取传递数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置header
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ucenter_name);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		//获取传递数据
		intent = getIntent();
		// The result defaults to cancelled, so leaving by Back or any route other than a
		// successful save reports cancellation; reusing the launching intent returns its original
		// extras too.
		setResult(RESULT_CANCELED, intent);
		//设置称呼
		String nickname = intent.getExtras().getString("name");
		nicknameEdit = (EditText)findViewById(R.id.nickname);
		nicknameEdit.setHint("输入您的称呼");
		nicknameEdit.setText(nickname);
		CharSequence text = nicknameEdit.getText();         
	    // The cursor is moved to the end of the pre-filled text so typing appends; an EditText's
	    // text is normally Spannable, and the check guards the cast.
	    if (text instanceof Spannable) {         
	        Spannable spanText = (Spannable)text;
	        Selection.setSelection(spanText, text.length()); 
	    }
	    //显示标题
		super.showTitle("昵称");
		//显示返回键
		super.showBackButton();
		//显示保存按钮
		Button rightButton = (Button)findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length test is not trimmed, so a name of only spaces is still sent.
				if(nicknameEdit.getText().toString().length() > 0) {
					/* 显示加载中 */
					showLoading("正在保存...");
					RequestParams params = new RequestParams();
					params.put("nickName", nicknameEdit.getText().toString());
					HTTPUtils.post("saveNickName&device_id="+getDeviceId_2(), params, new MineAsyncHttpResponseHandle() {
						@Override
						public void onSuccess(String response) {
							hideLoading();
							try {
								JSONObject jsonData = new JSONObject(response);
								// "false" shows the server's message; every other status than
								// "logout" returns the edited text to the caller and closes the screen.
								if(jsonData.getString("status").equals("logout")) {
									showLogin();
								} else if(jsonData.getString("status").equals("false")) {
									showDialog(jsonData.getString("content"));
								} else {
									// The field is read again when the response arrives, so the
									// returned name is whatever the field holds at that moment.
									intent.putExtra("name", nicknameEdit.getText().toString());
									setResult(RESULT_OK, intent);
									finish();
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
				} else {
					/* 提示输入昵称 */
					showDialog("请输入您的称呼");
				}
			}
		});
	}
}
