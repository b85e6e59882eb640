/*
 * Login screen whose form is built by LoginAdapter inside a ListView. loginAction checks that
 * uname and pwd are non-empty, hides the keyboard and posts both to the login endpoint with the
 * device id appended to the path. On a "true" status the returned "U" value becomes a cookie for
 * HTTPUtils.HOST in a persistent cookie store, which is then installed on the shared HTTP client
 * so later requests carry it; otherwise the server's "content" text is shown. This class never
 * assigns uname, pwd or the two EditText fields, so whatever fills them must do so before
 * loginAction runs. onResume closes the screen when Global's finish flag is set.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.teltenex.laundry.adapter.LoginAdapter;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 * 
 */
@SuppressLint("WorldReadableFiles")
public class LoginActivity extends CommonActivity {
	/**
	 * Compared with "" in validate, so these must never be null.
	 */
	public String uname = "";
	public String pwd = "";
	/**
	 * loginAction dereferences both fields to hide the keyboard, so they must be set before it is
	 * called.
	 */
	public EditText userEditText;
	public EditText pwdEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		showTitle("用户登录");
		Button leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText("取消");
		leftButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LoginAdapter adapter = new LoginAdapter(this);
		final ListView list1 = (ListView) findViewById(R.id.list1);
		list1.setDividerHeight(0);
		list1.setAdapter(adapter);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Rows 4 and 6 of the adapter's list act as the forgot-password and register
				// entries and all other rows are ignored, so reordering the adapter's rows needs
				// matching changes here.
				if (position == 4) { // 忘记密码
					Intent intent = new Intent(LoginActivity.this,
							ForgetActivity.class);
					startActivity(intent);
				} else if (position == 6) { // 注册用户
					Intent intent = new Intent(LoginActivity.this,
							RegisterActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Reacts only to the release of Enter, so holding or pressing the key down starts no login;
	 * the keyboard is hidden from the view's window before loginAction runs.
	 */
	public void clickPwdButton(View view, int keyCode, KeyEvent event) {
		// 隐藏键盘
		if (event.getAction() == KeyEvent.ACTION_UP
				&& keyCode == KeyEvent.KEYCODE_ENTER) {

			InputMethodManager manager = ((InputMethodManager) view.getContext()
					.getSystemService(Activity.INPUT_METHOD_SERVICE));
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}

			loginAction();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Global global = (Global) this.getApplicationContext();
		Boolean isFinish = global.getIsFinish();
		// The Boolean is unboxed here, so a null flag would throw NullPointerException. Resetting
		// it before finishing stops the next login screen from closing itself on resume.
		if (isFinish) {
			global.setIsFinish(false);
			finish();
		}
	}

	// 登陆操作
	public void loginAction() {
		// validate shows its own dialog when it fails, so nothing else happens here on failure.
		if (validate()) {
			RequestParams params = new RequestParams();
			params.put("uname", uname);
			params.put("pwd", pwd);

			// 隐藏键盘
			InputMethodManager manager = ((InputMethodManager) userEditText
					.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(userEditText.getApplicationWindowToken(), 0);
			}

			// 隐藏键盘
			manager = ((InputMethodManager) pwdEditText
					.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(pwdEditText.getApplicationWindowToken(), 0);
			}
			
			showLoading("正在登陆");
			// The device id travels in the path string, while the credentials travel as request
			// params.
			HTTPUtils.post("login&device_id=" + getDeviceId_2(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String msg) {
							hideLoading();

							try {
								JSONObject jsonData = new JSONObject(msg);
								// Status is compared as the string "true"; a missing key throws
								// JSONException, which is caught below and reported as a network
								// failure.
								if (jsonData.getString("status").equals("true")) {
									PersistentCookieStore myCookieStore = new PersistentCookieStore(
											LoginActivity.this);
									BasicClientCookie newCookie = new BasicClientCookie(
											"U", jsonData.getString("U"));
									// Domain HOST with path "/" makes the cookie apply to every
									// path on that host.
									newCookie.setDomain(HTTPUtils.HOST);
									newCookie.setPath("/");
									myCookieStore.addCookie(newCookie);
									// Swapping in this store makes every later request through the
									// shared client send the U cookie; MainTabsActivity also
									// installs a persistent store at startup.
									HTTPUtils.client
											.setCookieStore(myCookieStore);

									showDialogFinish("登陆成功");
								} else {
									showDialog(jsonData.getString("content"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("网络连接失败");
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// The loading popup is cleared before the toast so the failure message
							// is not hidden behind it.
							hideLoading();
							showToast("网络连接失败");
							super.onFailure(error, content);
						}
					});
		}
	}

	// 验证信息
	private boolean validate() {
		// The name is checked before the password, so only the first missing field is reported.
		boolean flag = false;
		if (uname.equals("")) {
			showDialog("用户名称是必填项！");
		} else if (pwd.equals("")) {
			showDialog("用户密码是必填项！");
		} else {
			flag = true;
		}
		return flag;
	}

}
