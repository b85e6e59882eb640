/*
 * Logs in for the WebView side of the app and keeps the returned passport in the pp prefs, which
 * WebViewC appends to its links. At creation it either clears the passport when the intent carries
 * cancel, or resubmits a stored passport right away; otherwise it waits for the phone and password
 * form. Both paths go through login, which adds the device and app fields, posts to login_url and
 * opens MainActivity on success.
 */
package com.teltenex.laundry.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.MainActivity;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Passport login of the WebView screens (login_url). "cancel" (logout) drops the stored
 * passport; otherwise a stored passport logs in by itself.
 */
public class NoLog extends Activity {
	private ProgressBar progressBar;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_log);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Read once here and sent with every login request.
		imei = tm.getDeviceId();
		progressBar = (ProgressBar) findViewById(R.id.progressBar_login);

		SharedPreferences sp = getSharedPreferences("pp", MODE_PRIVATE);
		// Logout takes priority: with cancel, the passport is emptied and no automatic login runs,
		// even if one was stored.
		if ("cancel".equals(getIntent().getStringExtra("cancel"))) {
			sp.edit().putString("passport", "").commit();
		} else if (sp.getString("passport", "").length() > 0) {
			RequestParams p = new RequestParams();
			p.add("passport", sp.getString("passport", ""));
			login(p);
		}

		findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = ((EditText) findViewById(R.id.phonenum_login)).getText().toString();
				String pwd = ((EditText) findViewById(R.id.pwd_login)).getText().toString();
				// Checked on the device before any request: the phone must pass
				// Registere.isMobileNO and the password must not be empty.
				if (!Registere.isMobileNO(phone)) {
					showMessge("请输入正确的手机号码！");
				} else if (pwd.length() == 0) {
					showMessge("请输入密码！");
				} else {
					RequestParams p = new RequestParams();
					p.add("phone", phone);
					p.add("passwd", pwd);
					login(p);
				}
			}
		});
		findViewById(R.id.register_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NoLog.this, Registere.class));
			}
		});
		findViewById(R.id.wjmms_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NoLog.this, ForgotPassword.class));
			}
		});
	}

	private void login(RequestParams p) {
		// Added to whichever params the caller built, so passport login and form login carry the
		// same device and app fields. version is a fixed string here.
		p.add("version", "17");
		p.add("millid", getString(R.string.millid));
		p.add("rfid", getString(R.string.rfid));
		p.add("imei", imei);
		progressBar.setVisibility(View.VISIBLE);
		HTTPHelper.post(getString(R.string.login_url), p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonData = new JSONObject(new String(responseBody));
					// ret must be succ, and any other value shows the server's tip text. A reply
					// missing ret, passport or tip falls into the catch.
					if (jsonData.getString("ret").equals("succ")) {
						SharedPreferences.Editor edit = getSharedPreferences("pp", MODE_PRIVATE).edit();
						// The new passport replaces the stored one, so the next creation of this
						// screen logs in automatically.
						edit.putString("passport", jsonData.getString("passport"));
						edit.commit();
						Toast.makeText(NoLog.this, "登录成功", Toast.LENGTH_SHORT).show();
						// MainActivity is started and this screen finished, so going back does not
						// return to the login form.
						startActivity(new Intent(NoLog.this, MainActivity.class));
						finish();
					} else {
						showMessge(jsonData.getString("tip"));
					}
				} catch (Exception e) {
					showMessge("json解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				showMessge("联网失败！");
			}
		});
	}

	public void showMessge(String message) {
		new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
	}
}
