/*
 * Lets the signed-in user change their display name. A tap on ok rejects an empty field with a
 * dialog. Otherwise it posts the saved user name and the new name to the same url_Update endpoint
 * while a progress bar shows. A "start" code of 1 shows success and closes the screen a second
 * later, 2 shows failure, and a network failure shows its own message.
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

public class Genghuanchenghu extends Activity{
	/**
	 * Looked up only when a request starts, and hidden in every callback path.
	 */
	private ProgressBar progressBar; 
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genghuanchenghu);
		TextView linear = (TextView) findViewById(R.id.ok);		
		linear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SharedPreferences mySharedPreferences = getSharedPreferences("uname", MODE_PRIVATE);
				String username = mySharedPreferences.getString("uname", "");
				EditText linear = (EditText) Genghuanchenghu.this
						.findViewById(R.id.edit_text2);
				// Only a zero-length entry is refused; text of spaces alone is sent as is.
				if (linear.getText().length() == 0) {
					showMessge("请输入您的称呼");
				} else {
					String url = getResources().getString(R.string.url_Update);
					RequestParams params = new RequestParams();
		        	params.put("uname", username);
					params.put("name", linear.getText().toString());
					
					progressBar = (ProgressBar) findViewById(R.id.progressBar);
					progressBar.setVisibility(View.VISIBLE);
		        	HTTPHelper.post(url,  params,  new AsyncHttpResponseHandler(){ 
						@Override  
						public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
							progressBar.setVisibility(View.GONE);
							String res = new String(arg2);
							JSONObject jsonData;
							try {
								jsonData = new JSONObject(res);
								// A missing or non-numeric "start" throws and is only logged
								// below; codes other than 1 or 2 show nothing.
								switch (Integer.parseInt(jsonData.getString("start"))) {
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
										    // The one-second delay keeps the success dialog
										    // visible before the activity finishes.
										    handler.postDelayed(runnable, 1000);
									break;
								case 2:
									showMessge("修改失败");
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								progressBar.setVisibility(View.GONE);
								Log.i("解析错误", "解析错误");
							}	
					}@Override 
						public void onFailure(   
								int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
							progressBar.setVisibility(View.GONE);
							showMessge("网络连接失败"); 
			            }});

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
