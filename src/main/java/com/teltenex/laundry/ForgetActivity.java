/*
 * Password reset screen whose form rows come from a ForgetAdapter inside a list. The public fields
 * phone, verify, pwd and getVerifyButton are not assigned in this class, so they must be set
 * before getVerify or submitForget reads them. getVerify posts the phone number to "verify". On
 * success it disables the code button and starts a 60-second TimeCount that relabels the button
 * each second and re-enables it at the end. submitForget checks the fields and posts them to
 * "checkVerify". On success it stores the returned "U" cookie on the shared HTTP client and closes
 * the screen. onDestroy cancels any running countdown.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.teltenex.laundry.adapter.ForgetAdapter;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WorldReadableFiles")
public class ForgetActivity extends CommonActivity {
	
	public EditText phoneEdit, verifyEdit, pwdEdit;
	public Button getVerifyButton;
	/**
	 * Start empty, so the length checks reject a request until these are filled in.
	 */
	public String phone = "", verify = "", pwd = "";
	
	/**
	 * Null until the first successful code request; each success replaces it with a new countdown.
	 */
	private TimeCount time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		showTitle("找回密码");
		showBackButton();
		
		ForgetAdapter adapter = new ForgetAdapter(ForgetActivity.this);
		
		ListView list1 = (ListView) findViewById(R.id.list1);
		list1.setDividerHeight(0);
		list1.setAdapter(adapter);
	}
	
	public void getVerify() {
		// Only emptiness is checked here; the server's "status" and "content" decide whether the
		// number is accepted.
		if (phone.length() == 0) {
			showDialog("请输入已注册手机号");
		} else {
			showLoading("正在提交...");
			
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			HTTPUtils.post("verify&device_id=" + getDeviceId_2(), params, new MineAsyncHttpResponseHandle() {
				@Override
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject jsonData = new JSONObject(response);
						// A "false" status shows the server's message; any other status starts the
						// countdown.
						if (jsonData.getString("status").equals("false")) {
							showDialog(jsonData.getString("content"));
						} else {
							getVerifyButton.setBackgroundResource(R.color.verify_on_button);
							getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_on_font));
							getVerifyButton.setClickable(false);
							// The label is set to "60s" at once, so it reads correctly before the
							// first tick arrives.
							getVerifyButton.setText("60s");
							// 60000 ms in 1000 ms steps gives about sixty onTick calls before
							// onFinish restores the button.
							time = new TimeCount(60000, 1000);
							time.start();
							
							showDialog("验证码将已短信形式发到您的手机，请注意查收。验证码有效期为10分钟。");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable throwable, String content) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(throwable, content);
				}
			});
		}
	}
	
	public void submitForget() {
		// Checks run in order, phone, code, empty password, then length, and stop at the first
		// failure; for example, a 5-character password like "abc12" fails the six-character
		// minimum.
		if (phone.length() == 0) {
			showDialog("请输入已注册的手机号");
		} else {
			if (verify.length() == 0) {
				showDialog("请输入验证码");
				return;
			}
			if (pwd.length() == 0) {
				showDialog("请输入新密码");
				return;
			}
			if (pwd.length() < 6) {
				showDialog("新密码不能少于六位");
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("verify", verify);
			params.put("pwd", pwd);
			params.put("type", "2");
			
			showLoading("正在提交...");
			HTTPUtils.post("checkVerify&device_id=" + getDeviceId_2(), params, new MineAsyncHttpResponseHandle() {
				@Override
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject loginData = new JSONObject(response);
						
						// Only the exact string "true" counts as success; anything else shows the
						// server's "content".
						if (loginData.getString("status").equals("true")) {
							
							Global global = (Global) getApplicationContext();
							// The Global flag is set before the cookie is read, so a reply missing
							// "U" leaves the flag set and then shows the network-failure toast.
							global.setIsFinish(true);
							
							PersistentCookieStore myCookieStore = new PersistentCookieStore(ForgetActivity.this);
							// The cookie "U" is scoped to HTTPUtils.HOST and path "/", saved in
							// the persistent store and installed on the shared client, so later
							// requests from other screens send it.
							BasicClientCookie newCookie = new BasicClientCookie("U", loginData.getString("U"));
							newCookie.setDomain(HTTPUtils.HOST);
							newCookie.setPath("/");
							myCookieStore.addCookie(newCookie);
							HTTPUtils.client.setCookieStore(myCookieStore);
							
							finish();
						} else {
							showDialog(loginData.getString("content"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("网络连接失败");
					}
				}
				
				@Override
				public void onFailure(Throwable throwable, String content) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(throwable, content);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// The countdown would otherwise keep running and hold this screen after it closes.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			// At the end of the countdown the button gets back its normal colours, becomes
			// clickable and shows its original label.
			getVerifyButton.setBackgroundResource(R.color.verify_button);
			getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_font));
			getVerifyButton.setClickable(true);
			getVerifyButton.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getVerifyButton.setBackgroundResource(R.color.verify_on_button);
			getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_on_font));
			getVerifyButton.setClickable(false);
			// Integer division truncates, so 59999 ms left shows "59s"; each tick also reapplies
			// the disabled style.
			getVerifyButton.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
