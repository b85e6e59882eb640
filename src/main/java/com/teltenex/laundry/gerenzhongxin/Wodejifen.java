/*
 * Shows the user's point total and a list of point records. onCreate starts two separate posts,
 * each carrying the stored user name. setZongJifen writes the "jf" field of its reply into the
 * total view. getData stores the returned array and calls setList, which builds row maps for
 * MyAdapter. Neither reply depends on the other, so they may arrive in either order.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wodejifen extends ListActivity {

	private JSONArray jsonData;
	/**
	 * These are scratch values for the record being read in setList.
	 */
	String content, time, integral, zid;

	ArrayList<HashMap<String, String>> list = null;
	HashMap<String, String> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodejifen);
		setZongJifen();
		getData();

	}

	// 设置总积分
	public void setZongJifen() {
		String username = this.getSharedPreferences("uname",
				MODE_PRIVATE).getString("uname", "");
		String url = getResources().getString(R.string.url_UserData);
		RequestParams params = new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String res = new String(responseBody);
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(res);
					TextView linea2 = (TextView) findViewById(R.id.zongjifen);
					// The total is shown as the raw "jf" string. A reply without that field
					// throws, and the catch only logs it.
					linea2.setText(jsonData.getString("jf"));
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
		String url = getResources().getString(R.string.url_jf);
		RequestParams params = new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				try {
					// The reply must be a JSON array of records. Otherwise setList is never
					// reached and no list is shown.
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
		list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonData.length(); i++) {
			try {
				JSONObject m_jsonData = (JSONObject) jsonData.get(i);
				content = m_jsonData.getString("content");
				// time is a timestamp in seconds that getStrTime turns into a date. A non-numeric
				// value throws NumberFormatException, which passes this catch and ends in
				// getData's catch.
				time = getStrTime(m_jsonData.getString("time"));
				integral = m_jsonData.getString("integral");
				zid = m_jsonData.getString("zid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			map = new HashMap<String, String>();
			map.put("content", content);
			map.put("time", time);
			map.put("integral", integral);
			map.put("zid", zid);
			// getString returns the text "null" for a JSON null, so records whose integral is null
			// are left out of the list.
			if (!integral.equals("null")) {
				list.add(map);
			}
		}
		MyAdapter adapter = new MyAdapter(this);
		setListAdapter(adapter);
	}

	/**
	 * listview的每一行对应的类
	 */
	public final class ViewHolder {

		public TextView title;
		public TextView time;
		public TextView integral;
	}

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

			ViewHolder holder = null;
			// When Android passes back an existing row view, it is reused and its holder is read
			// from the view's tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_grzx_jifen, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.grjf_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.grjf_neirong);
				holder.integral = (TextView) convertView
						.findViewById(R.id.grjf_fenshu);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(list.get(position).get("content"));
			holder.time.setText(list.get(position).get("time"));
			// A zid of "1" shows the value with a plus sign in red. Any other zid shows it with a
			// minus sign in grey.
			if (list.get(position).get("zid").equals("1")) {
				holder.integral.setText("+"
						+ list.get(position).get("integral"));
				holder.integral.setTextColor(Color.parseColor("#c4454c"));
			} else {
				holder.integral.setText("-"
						+ list.get(position).get("integral"));
				holder.integral.setTextColor(Color.parseColor("#6d6d6d"));
			}

			return convertView;
		}

	}

	// 提示框
	public void showMessge(String str) {
		new AlertDialog.Builder(this).setTitle("").setMessage(str).show();
	}

	/**
	 * Multiplies the seconds by 1000 to get milliseconds and formats the result as year.month.day
	 * in the device's time zone. For example, "86400" gives 1970.01.02 when that zone is UTC.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// cc_time为秒级时间戳
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;

	}

}
