/*
 * Logs a user in by phone number and password against url_LogIn. On success it stores the returned
 * user name and level in the uname prefs, then closes itself. The login button drives Login, which
 * posts both fields and acts on a numeric start code in the JSON reply, while the other two
 * buttons only open the register and forgot-password screens. Server messages, parse errors and
 * network failures all end in an alert dialog through showMessge.
 */
package com.teltenex.laundry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

// 登录页面
public class NoLog extends Activity {
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_log);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_login);
		findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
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

	//登录并保存用户信息
	public void Login() {
		String phoneNum = ((EditText) findViewById(R.id.phonenum_login)).getText().toString();
		String pwd = ((EditText) findViewById(R.id.pwd_login)).getText().toString();
		RequestParams params = new RequestParams();
		params.put("name", phoneNum);
		params.put("pwd", pwd);
		// Shown before the post and hidden first thing in both callbacks, so it clears on success,
		// on failure and on a parse error.
		progressBar.setVisibility(View.VISIBLE);
		HTTPHelper.post(getResources().getString(R.string.url_LogIn), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonData = new JSONObject(new String(responseBody));
					// start arrives as a string and is parsed to an int, and a non-number throws
					// into the catch below. Codes 1 to 3 become messages, while any code outside 1
					// to 4 is ignored with no feedback.
					switch (Integer.parseInt(jsonData.getString("start"))) {
					case 1:
						showMessge("登陆账户不能为空！");
						break;
					case 2:
						showMessge("登陆密码不能为空！");
						break;
					case 3:
						showMessge("登陆账户或密码错误");
						break;
					case 4:
						// array holds a JSON object as text, so it is parsed a second time. Both
						// uname and level are required, and if either is missing the code throws
						// before anything is saved.
						JSONObject data = new JSONObject(jsonData.getString("array"));
						SharedPreferences.Editor editor = getSharedPreferences("uname", Activity.MODE_PRIVATE).edit();
						editor.putString("uname", data.getString("uname"));
						editor.putString("level", data.getString("level"));
						// commit writes synchronously, so both values are stored before finish
						// returns the user to the previous screen.
						editor.commit();
						Toast.makeText(NoLog.this, "登陆成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					showMessge("解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				showMessge("网络连接失败");
			}
		});
	}

	public void showMessge(String message) {
		new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
	}
}
