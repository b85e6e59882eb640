/*
 * Lists the logged-in user's coupons from url_yhq and activates a new coupon by code through
 * url_ActYHQURL. Both requests send the user name stored in the uname prefs. getData rebuilds list
 * and the SimpleAdapter on each reply, and jihuo calls getData again after a successful activation
 * so the new coupon appears. Row clicks read the same list, so its order must match the adapter
 * positions.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.utils.Dictionary;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// 优惠券：列表、按券码激活；"use"为"yes"时选一张未用的券返回给下单页
public class Youhuiquan extends ListActivity {

	/**
	 * Parallel arrays: each map key in from is bound to the view id at the same index in to.
	 */
	String from[] = { "title", "price", "time", "state" };
	int to[] = { R.id.yhq_title, R.id.yhq_price, R.id.yhq_time, R.id.yhq_state };
	ArrayList<HashMap<String, String>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan);
		getData();
		findViewById(R.id.jihuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jihuo();
			}
		});
	}

	// 激活优惠券
	public void jihuo() {
		final EditText t = (EditText) findViewById(R.id.text_yhq);
		String username = getSharedPreferences("uname", MODE_PRIVATE).getString("uname", "");
		RequestParams params = new RequestParams();
		params.put("uname", username);
		params.put("code", t.getText().toString());
		HTTPHelper.post(getResources().getString(R.string.url_ActYHQURL), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonData = new JSONObject(new String(responseBody));
					if (jsonData.has("error")) {
						// An error value of 3 gets its own message, and every other error value
						// gets the generic one.
						showMessge(jsonData.getString("error").equals("3") ? "该优惠券已经激活" : "该优惠券无效");
					} else if (jsonData.has("success")) {
						showMessge("激活成功");
						getData();
					}
					// The code field is cleared after any parsed reply, success or error, but not
					// after a network failure or a parse exception.
					t.setText("");
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessge("网络连接失败");
			}
		});
	}

	public void getData() {
		String username = getSharedPreferences("uname", MODE_PRIVATE).getString("uname", "");
		RequestParams params = new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(getResources().getString(R.string.url_yhq), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONArray jsonData = new JSONArray(new String(responseBody));
					// Besides the display fields, id, amount and status are kept unformatted for
					// onListItemClick.
					list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonData.length(); i++) {
						JSONObject o = jsonData.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", o.getString("id"));
						map.put("amount", o.getString("amount"));
						map.put("status", o.getString("status"));
						map.put("title", o.getString("title"));
						// For example, amount 10 shows as ￥10.
						map.put("price", "￥" + o.getString("amount"));
						map.put("time", "有效期至：" + o.getString("endtime"));
						// status must be an integer here. The raw status string kept above is what
						// row clicks compare with 0.
						map.put("state", Dictionary.mapCouponStatus(o.getInt("status")));
						list.add(map);
					}
					setListAdapter(new SimpleAdapter(Youhuiquan.this, list, R.layout.list_grzx_yhq, from, to));
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessge("网络连接失败");
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// 只有未使用的券可以选
		if ("yes".equals(getIntent().getStringExtra("use")) && list.get(pos).get("status").equals("0")) {
			Intent intent = new Intent();
			intent.putExtra("id", list.get(pos).get("id"));
			intent.putExtra("price", list.get(pos).get("amount"));
			intent.putExtra("type", "youhuiquan");
			// Result 1001 carries id, price holding the unformatted amount, and type youhuiquan
			// back to the caller.
			setResult(1001, intent);
			finish();
		}
	}

	public void showMessge(String str) {
		new AlertDialog.Builder(this).setTitle("").setMessage(str).show();
	}
}
