/*
 * Shows the logged-in user's account balance. onCreate posts the stored uname to url_UserData and
 * writes the reply's balance field, prefixed with the yuan sign, into the balance text view. A
 * reply without balance is only logged, leaving the view as the layout set it, and a network
 * failure shows an alert.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

// 账户余额
public class Yue extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yue);
		String username = getSharedPreferences("uname", MODE_PRIVATE).getString("uname", "");
		RequestParams params = new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(getResources().getString(R.string.url_UserData), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonData = new JSONObject(new String(responseBody));
					((TextView) findViewById(R.id.yue_balance)).setText("￥" + jsonData.getString("balance"));
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				new AlertDialog.Builder(Yue.this).setTitle("").setMessage("网络连接失败").show();
			}
		});
	}
}
