/*
 * Shows the gift cards of the user stored under the "uname" preference as a list, and lets the
 * user add a card by typing its code. onCreate requests the card list at once. getData posts the
 * user name, stores the returned JSON array in jsonData and calls setList, which turns each card
 * into a map of display strings that MyAdapter renders. The button calls jihuo, which posts the
 * typed code and, when the reply has a success code of 1, calls getData again to reload the list.
 * When the activity was started with the extra "use" set to "yes", tapping a card that has balance
 * left returns its id and raw balance to the caller.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 礼品卡详情页
public class Lipinka extends ListActivity {

	/**
	 * Holds the latest card array from the server. Each getData reply replaces it, and only
	 * setList reads it.
	 */
	private JSONArray jsonData;
	/**
	 * These are scratch display strings that setList fills for each card before copying them into
	 * that card's row map.
	 */
	private String title;
	private String number;
	private String balance;
	private String consumption;
	/**
	 * Holds the row maps behind the list. MyAdapter and the item click listener both index into it
	 * by list position.
	 */
	ArrayList<HashMap<String, String>> list = null;
	HashMap<String, String> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lipinka);
		getData();
		EditText edit = (EditText) findViewById(R.id.text_lpk);
		// Focus is taken off the code input so the screen does not open with it focused.
		edit.clearFocus();

		TextView jihuo = (TextView) findViewById(R.id.jihuo);
		jihuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jihuo();
			}
		});
	}

	// 激活礼品卡
	public void jihuo() {
		EditText t = (EditText) findViewById(R.id.text_lpk);
		// The user name comes from the private preferences file "uname". An empty string is sent
		// when no name is stored.
		String username = this.getSharedPreferences("uname",
				MODE_PRIVATE).getString("uname", "");
		String url = getResources().getString(R.string.url_ActLPKURL);
		RequestParams params = new RequestParams();
		params.put("uname", username);
		params.put("card_code", t.getText().toString());
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(res);
					if (jsonData.has("error")) {
						// The error value is parsed as an int. Codes 1 and 2 both mean an invalid
						// card, 3 means the card is already active, and any other code shows
						// nothing. A non-numeric value throws, and the catch below only logs it.
						switch (Integer.parseInt(jsonData.getString("error"))) {
						case 1:
							showMessge("该礼品卡无效");
							break;
						case 2:
							showMessge("该礼品卡无效");
							break;
						case 3:
							showMessge("该礼品卡已经激活");
							break;
						default:
							break;
						}

					} else if (jsonData.has("success")) {
						switch (Integer.parseInt(jsonData.getString("success"))) {
						case 1:
							showMessge("激活成功");
							// Reloads the card list so the newly added card appears.
							getData();
							break;
						default:
							break;
						}
					}
					// The input is cleared after any reply that parses, whether it is an error or
					// a success. It is kept when parsing throws or when the request fails.
					EditText text = (EditText) findViewById(R.id.text_lpk);
					text.setText("");

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showMessge("网络连接失败");

			}
		});
	}

	public void getData() {
		String username = this.getSharedPreferences("uname",
				MODE_PRIVATE).getString("uname", "");
		String url = getResources().getString(R.string.url_lpk);
		RequestParams params = new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				try {
					// The reply must be a JSON array of card objects with code, amount, balance
					// and id. Anything else is only logged, and the list shown before stays as it
					// was.
					jsonData = new JSONArray(res);
					// 显示结果列表
					setList();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showMessge("网络连接失败");

			}
		});
	}

	// 本类实现数组的listview适配器------------------
	public void setList() {
		// A fresh list and a new adapter are built on every call, so a reload replaces all rows.
		list = new ArrayList<HashMap<String, String>>();
		String m = "";
		String id = "";
		String yueNum = "";
		for (int i = 0; i < jsonData.length(); i++) {
			try {
				JSONObject m_jsonData = (JSONObject) jsonData.get(i);
				float du = Float.parseFloat(m_jsonData.getString("amount"));
				du = (float) Math.round(du);
				title = "礼品卡：" + m_jsonData.getString("code");
				// The total is rounded to a whole number, so an amount of 99.5 gives 总额：￥100.
				number = "总额：￥"
						+ Math.round(Float.parseFloat(m_jsonData
								.getString("amount")));
				panduanXiaoShu(Float.parseFloat(m_jsonData.getString("balance")));
				// The balance is formatted by panduanXiaoShu, so 12.34 gives 余额, a line break,
				// then ￥12.3元, and 20 gives ￥20元.
				balance = "余额\n￥"
						+ panduanXiaoShu(Float.parseFloat(m_jsonData
								.getString("balance")));
				m = m_jsonData.getString("balance");
				float amount = Float.parseFloat(m_jsonData.getString("amount"));
				float balance = Float.parseFloat(m_jsonData
						.getString("balance"));
				// The spent amount is the total minus the balance, so 100 minus 37.5 gives
				// 已消费：￥62.5元.
				float txf = amount - balance;
				consumption = "已消费：￥" + panduanXiaoShu(txf);
				id = m_jsonData.getString("id");
				yueNum = m_jsonData.getString("balance");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			map = new HashMap<String, String>();
			map.put("title", title); // 名称
			map.put("time", number);
			map.put("id", id);
			map.put("number", balance); // 余额
			// number1 keeps the balance exactly as the server sent it. The click listener returns
			// this string as the price.
			map.put("number1", m); // 原始余额
			// yueNum also holds the raw balance. It drives the used-up check in getView and in the
			// click listener.
			map.put("yueNum", yueNum);
			map.put("neirong", consumption);
			list.add(map);
		}

		MyAdapter adapter = new MyAdapter(this);
		setListAdapter(adapter);
		// 这里设定listview的监听器
		getListView().setOnItemClickListener(new OnItemClickListenerImpl());
	}

	/**
	 * Adapter over list. Its getItem returns null and getItemId returns 0, so rows are read
	 * straight from list by position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A new row view is inflated on every call rather than reusing convertView.
			convertView = mInflater.inflate(R.layout.list_grzx_lpk, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.grjf_titl);
			holder.consumption = (TextView) convertView
					.findViewById(R.id.grjf_neiron);
			holder.number = (TextView) convertView.findViewById(R.id.grjf_nei);
			holder.balance = (TextView) convertView
					.findViewById(R.id.grjf_fensh);
			convertView.setTag(holder);

			holder.title.setText(list.get(position).get("title"));
			holder.consumption.setText(list.get(position).get("neirong"));
			holder.number.setText(list.get(position).get("time"));
			holder.balance.setText(list.get(position).get(
					("number")));
			// The icon changes only when the raw balance string is exactly "0.00", so "0" or "0.0"
			// keeps the default icon.
			if (list.get(position).get("yueNum").equals("0.00")) {
				holder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.grzx_youhuiquan_h));
			}

			return convertView;
		}

	}

	/**
	 * listview的每一行对应的类
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView number;
		public TextView balance;
		public TextView consumption;
	}

	private class OnItemClickListenerImpl implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// The "use" extra turns on selection mode. If it is missing or holds any value other
			// than "yes", a tap does nothing.
			String one = Lipinka.this.getIntent().getStringExtra("use");
			if (one != null) {
				if (one.equals("yes")) {
					// Cards whose raw balance is "0.00" cannot be picked.
					if (!list.get(pos).get("yueNum").equals("0.00")) {
						Intent intent = new Intent();
						intent.putExtra("id", list.get(pos).get("id"));
						intent.putExtra("price", list.get(pos)
								.get("number1"));
						intent.putExtra("type", "lipinka");
						// The caller receives result code 1001 with the card id, the raw balance
						// as price and the type "lipinka", and then the activity closes.
						setResult(1001, intent);
						finish();

					}
				}
			}

		}

	}

	public void showMessge(String str) {
		// Shows the message in a dialog with an empty title and no buttons.
		new AlertDialog.Builder(this).setTitle("").setMessage(str).show();
	}

	// 判断输入的价格是否是小数
	protected String panduanXiaoShu(float Jiage) {
		String jiage;
		// Whole numbers drop the decimal part, and other values are rounded to one place by
		// String.format. For example, 5.0 gives 5元 and 5.26 gives 5.3元.
		if ((int) Jiage == Jiage) {
			jiage = (int) Jiage + "元";
		} else {
			jiage = String.format("%.1f", Jiage) + "元";
		}
		return jiage;
	}
}
