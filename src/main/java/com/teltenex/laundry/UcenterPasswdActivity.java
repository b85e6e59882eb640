/*
 * Changes the user's password. The submit listener reads three fields, hides the keyboard and
 * validates locally. It then posts the old password and both copies of the new one. On success it
 * stores the "U" value from the response as a cookie on the shared HTTP client and shows a closing
 * dialog through showDialogFinish.
 */
package com.teltenex.laundry;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class UcenterPasswdActivity extends CommonActivity {
	/**
	 * Reassigned on every click and used only inside the click handler.
	 */
	private InputMethodManager imm;							//键盘管理类
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ucenter_passwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		//标题
		super.showTitle("修改密码");
		//返回键
		super.showBackButton();
		//确认修改密码
		Button submitButton = (Button)findViewById(R.id.submitButton);
		submitButton.setText("确认修改");
		submitButton.setOnClickListener(new submitButtonOnClickListener());
	}

	/**
	 * An inner class, so it can call the activity's findViewById and dialog helpers directly.
	 */
	class submitButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			EditText oldPwdEditText = (EditText)findViewById(R.id.oldPwd);
			// Values are trimmed before validation and sending, so "  abc123 " is checked and sent
			// as "abc123".
			String oldPwd = oldPwdEditText.getText().toString().trim();
			EditText newPwdEditText = (EditText)findViewById(R.id.newPwd);
			String newPwd = newPwdEditText.getText().toString().trim();
			EditText newPwd2EditText = (EditText)findViewById(R.id.newPwd2);
			String newPwd2 = newPwd2EditText.getText().toString().trim();
			/* 隐藏键盘 */
			imm = (InputMethodManager)oldPwdEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(oldPwdEditText.getApplicationWindowToken(), 0);
			}
			imm = (InputMethodManager)newPwdEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(newPwdEditText.getApplicationWindowToken(), 0);
			}
			imm = (InputMethodManager)newPwd2EditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(newPwd2EditText.getApplicationWindowToken(), 0);
			}
			/* 参数校验 */
			if(oldPwd.equals("")) {
				showDialog("请输入旧密码");
			} else if(newPwd.equals("")) {
				showDialog("请输入新密码");
			} else if(newPwd2.equals("")) {
				showDialog("请输入重复新密码");
			} else if(newPwd.length() < 6) {
				showDialog("新密码至少6位");
			} else if(newPwd2.length() < 6) {
				showDialog("新密码至少6位");
			} else if(!newPwd.equals(newPwd2)) {
				showDialog("两次新密码不同");
			} else {
				// Focus is cleared from all three fields once validation passes and before the
				// request is sent.
				oldPwdEditText.clearFocus();
				newPwdEditText.clearFocus();
				newPwd2EditText.clearFocus();
				/* 显示加载中 */
				showLoading("正在提交...");
				RequestParams params = new RequestParams();
				params.put("oldPwd", oldPwd);
				params.put("newPwd", newPwd);
				params.put("newPwd2", newPwd2);
				HTTPUtils.post("passwdEdit&device_id="+getDeviceId_2(), params, new AsyncHttpResponseHandler() {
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
								// 保存COOKIE
								PersistentCookieStore myCookieStore = new PersistentCookieStore(UcenterPasswdActivity.this);
								BasicClientCookie newCookie = new BasicClientCookie("U", jsonData.getString("U"));  
								newCookie.setDomain(HTTPUtils.HOST);
								newCookie.setPath("/");
								myCookieStore.addCookie(newCookie);
								HTTPUtils.client.setCookieStore(myCookieStore);
								showDialogFinish("密码修改成功");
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
	}
}
