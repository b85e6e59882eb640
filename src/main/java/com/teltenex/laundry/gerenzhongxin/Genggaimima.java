/*
 * Changes the signed-in user's password. A tap on ok reads the old, new and confirm fields and
 * runs the checks in order, stopping at the first one that fails with a dialog. Otherwise it posts
 * the user name, the new password and the old one to url_Update while a progress bar shows. The
 * reply's "error" or "start" code picks the message, and on "start" 1 the screen closes a second
 * later.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class Genggaimima extends Activity{
	
	/**
	 * Looked up only when a request starts, and hidden again in every callback path.
	 */
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genggaimima);
		TextView linear = (TextView) findViewById(R.id.ok);
		linear.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"uname", MODE_PRIVATE);
				String username = mySharedPreferences.getString("uname", "");
				EditText oldpwd = (EditText) Genggaimima.this
						.findViewById(R.id.oldpwd);
				EditText newpwd = (EditText) Genggaimima.this
						.findViewById(R.id.newpwd);
				EditText truepwd = (EditText) Genggaimima.this
						.findViewById(R.id.truepwd);
				String oldpwds = oldpwd.getText().toString();
				String newpwds = newpwd.getText().toString();
				String truepwds = truepwd.getText().toString();
				// The checks run in order and stop at the first failure. An empty new password
				// fails the length test here, so by the emptiness check below only the old
				// password can still be empty.
				if(newpwds.length() < 6){
					showMessge("密码长度不能小于6位");
				}else if (!newpwds.equals(truepwds)) {
					showMessge("" + newpwd.getText());
					showMessge("" + truepwd.getText());
					showMessge("请输入相同的新密码");
				} else if (newpwds.equals(oldpwds)) {
					showMessge("新密码不能与旧密码相同");
				} else {
					if (oldpwds.length() == 0 || newpwds.length() == 0
							|| truepwds.length() == 0) {
						showMessge("请输入您的密码");
						return;
					}
					String url = getResources().getString(R.string.url_Update);
					RequestParams params = new RequestParams();
					params.put("uname", username);
					params.put("pwd", newpwd.getText().toString());
					params.put("oldpwd", oldpwd.getText().toString());
					
					progressBar = (ProgressBar) findViewById(R.id.progressBar);
					progressBar.setVisibility(View.VISIBLE);
					HTTPHelper.post(url, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									progressBar.setVisibility(View.GONE);
									String res = new String(responseBody);
									JSONObject jsonData;
									try {
										jsonData = new JSONObject(res);
										
										// "error" is checked before "start". A reply with neither
										// key, or with a code other than 1 or 2, shows no message.
										if(jsonData.has("error")){
											// Non-numeric text throws NumberFormatException here,
											// which the catch below handles.
											switch (Integer.parseInt(jsonData.getString("error"))) {
											case 1:
												showMessge("密码为空！");
												break;
											case 2:
												showMessge("原始密码错误！");
												break;
											}
										}else if(jsonData.has("start")){
											
										switch (Integer.parseInt(jsonData
												.getString("start"))) {
										case 1:
											showMessge("修改成功");
											Handler handler = new Handler();
											Runnable runnable;
											runnable = new Runnable() {
 
											    @Override
												public void run() {
											    	finish();
												}
											};
										// The one-second delay keeps the success dialog on screen
										// briefly before the activity finishes.
										handler.postDelayed(runnable, 1000);
											break;
										case 2:
											showMessge("修改失败！");
											break;
										}
										}
									} catch (Exception e) {
										// Parse failures only hide the bar and log; the user sees
										// no dialog.
										e.printStackTrace();
										progressBar.setVisibility(View.GONE);
										Log.i("解析错误", "解析错误");
									}
								}
								@Override
								public void onFailure(
										int arg0,
										Header[] arg1,
										byte[] arg2,
										Throwable arg3) {
									progressBar.setVisibility(View.GONE);
									showMessge("网络连接失败"); 
									}
								});
				}

			}

		});
		
	}
	public void showMessge(String str)
	{
		// The dialog has an empty title and no buttons, so it closes through back or an outside
		// tap.
		AlertDialog alertDialog =new AlertDialog.Builder(this).
															setTitle("").
															setMessage(str).
															show();
	}
}
