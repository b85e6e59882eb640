/*
 * Collects the remaining details of a laundry order (pickup address, pickup time, coupon and gift
 * card) and submits them with the laundry items held in the Global application object. Order
 * totals and customer details arrive as intent extras. Address, coupon and card are picked in
 * child activities, and their results come back through onActivityResult under request codes 1, 2
 * and 3. The time comes from a date dialog that chains into a time dialog. After each change a new
 * OrderAdapter is built from this activity and set on the list. toSubmit validates the choices in
 * a fixed order and posts them; on success it clears the stored items and moves on to payment.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.teltenex.laundry.adapter.OrderAdapter;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.JSONUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends CommonActivity {
	public String uname;
	public String name;
	public String address;
	public BigDecimal balance;
	public int discount;
	public BigDecimal totalPrice;
	/**
	 * "0" with a zero price means no coupon is applied; onActivityResult replaces the id and price
	 * together, and the same pairing holds for cardID and cardPrice below.
	 */
	public String couponID = "0";
	public BigDecimal couponPrice = new BigDecimal("0");
	public String cardID = "0";
	public BigDecimal cardPrice = new BigDecimal("0");
	/**
	 * Set to empty in onCreate until the time dialog fills it as "yyyy-MM-dd HH:mm"; toSubmit
	 * treats an empty value as no pickup time chosen.
	 */
	public String time;
	/**
	 * Date and time seeded into the pickers; mMonth is zero-based like Calendar.MONTH, so January
	 * is 0.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	private ListView list1;
	private OrderAdapter adapter;
	private Global global;
	private List<Map<String, String>> laundryData;
	private DatePickerDialog mDialog1;
	private TimePickerDialog mDialog2;
	private Calendar cal;
	/**
	 * Chosen pickup time as a string of whole seconds since the epoch, sent to the server as
	 * endTime.
	 */
	private String timeSp;
	private Boolean isShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		global = (Global) getApplicationContext();
		laundryData = global.getLaundryData();

		Bundle bundle = this.getIntent().getExtras();
		this.uname = bundle.getString("uname");
		this.name = bundle.getString("name");
		this.address = bundle.getString("address");
		// balance and totalPrice arrive as strings and must parse as decimals; a missing or
		// malformed value throws here.
		this.balance = new BigDecimal(bundle.getString("balance"));
		this.discount = bundle.getInt("discount");
		this.totalPrice = new BigDecimal(bundle.getString("totalPrice"));

		// 获取当前的系统时间
		long time_now = System.currentTimeMillis();
		Date d = new Date(time_now);
		cal = Calendar.getInstance();
		cal.setTime(d);
		// The default pickup is 90 minutes from now, then moved into the 9:00 to 20:00 window
		// below; for example 07:00 gives 08:30, which is raised to 09:00 the same day.
		cal.add(Calendar.HOUR, 1);
		cal.add(Calendar.MINUTE, 30);
		this.mYear = cal.get(Calendar.YEAR);
		this.mMonth = cal.get(Calendar.MONTH);
		this.mDay = cal.get(Calendar.DAY_OF_MONTH);
		this.mHour = cal.get(Calendar.HOUR_OF_DAY);
		this.mMinute = cal.get(Calendar.MINUTE);
		if (mHour < 9) {
			this.mHour = 9;
			this.mMinute = 0;
		}
		// A default at 20:00 or later becomes 9:00 the next day, with the day added to the current
		// date d rather than to the shifted calendar. For example 19:00 gives 20:30, so the
		// default becomes 9:00 tomorrow. Near midnight the 90 minutes already cross into the next
		// day with an hour below 9, and the previous branch handles that case.
		if (mHour >=20) {
			cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			this.mYear = cal.get(Calendar.YEAR);
			this.mMonth = cal.get(Calendar.MONTH);
			this.mDay = cal.get(Calendar.DAY_OF_MONTH);
			this.mHour = 9;
			this.mMinute = 0;
		}

		this.showTitle("提交洗衣单");
		this.showBackButton();

		list1 = (ListView) this.findViewById(R.id.list1);
		list1.setDividerHeight(0);

		this.time = "";
		// The list is refreshed by constructing a new adapter from this activity after every field
		// change, not by notifying the existing one.
		adapter = new OrderAdapter(this);
		list1.setAdapter(adapter);

		list1.setOnItemClickListener(new List1OnItemClickListener());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result, such as backing out of a child screen,
		// leaves the current address, coupon or card unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				this.address = data.getExtras().getString("address");
				adapter = new OrderAdapter(this);
				list1.setAdapter(adapter);
			} else if (requestCode == 2) {
				this.couponID = data.getExtras().getString("couponID");
				this.couponPrice = new BigDecimal(data.getExtras()
						.getString("couponPrice"));
				adapter = new OrderAdapter(this);
				list1.setAdapter(adapter);
			} else if (requestCode == 3) {
				this.cardID = data.getExtras().getString("cardID");
				this.cardPrice = new BigDecimal(data.getExtras().getString(
						"cardPrice"));
				adapter = new OrderAdapter(this);
				list1.setAdapter(adapter);
			}
		}
	}

	class List1OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Position 2 opens address editing, 3 the date dialog, 6 coupon selection and 7 gift
			// card selection; clicks on other positions do nothing.
			if (position == 2) {
				Intent intent = new Intent(OrderActivity.this,
						OrderAddressActivity.class);
				intent.putExtra("address", address);
				startActivityForResult(intent, 1);
			} else if (position == 3) {
				mDialog1 = new DatePickerDialog(OrderActivity.this,
						mDateSetListener, mYear, mMonth, mDay);
				mDialog1.show();
			} else if (position == 6) {
				// Once either coupon or card covers the whole total, the other is refused: a card
				// price of at least totalPrice blocks coupons here, and the next branch applies
				// the same rule to cards.
				if (cardPrice.compareTo(totalPrice) >= 0) {
					showDialog("已选足额礼品卡支付，无需再使用优惠券");
				} else {
					Intent intent = new Intent(OrderActivity.this,
							OrderCouponActivity.class);
					startActivityForResult(intent, 2);
				}
			} else if (position == 7) {
				if (couponPrice.compareTo(totalPrice) >= 0) {
					showDialog("已选足额优惠券支付，无需再使用礼品卡");
				} else {
					Intent intent = new Intent(OrderActivity.this,
							OrderCardActivity.class);
					// The card screen gets both amounts so it can cap the card charge at what the
					// coupon leaves unpaid.
					intent.putExtra("totalPrice", totalPrice.toString());
					intent.putExtra("couponPrice", couponPrice.toString());
					startActivityForResult(intent, 3);
				}
			}
		}
	}

	// 日期选择监听
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Choosing a date leads straight into a 24-hour time dialog seeded with the current
			// hour and minute, so a date alone never sets time.
			if (isShow == false) {
				mDialog2 = new TimePickerDialog(OrderActivity.this,
						mTimeSetListener, OrderActivity.this.mHour,
						OrderActivity.this.mMinute, true);
				mDialog2.show();
			}
		}
	};

	// 时间选择监听
	@SuppressLint("SimpleDateFormat")
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			String monthTmp, dayTmp, hourTmp, minuteTmp;
			// Each part is zero-padded to two digits and the month is shifted from zero-based; for
			// example mMonth 2, mDay 5, mHour 9 and mMinute 5 give "-03-05 09:05" after the year.
			if (mMonth + 1 >= 10) {
				monthTmp = String.valueOf(mMonth + 1);
			} else {
				monthTmp = "0" + (mMonth + 1);
			}
			if (mDay >= 10) {
				dayTmp = String.valueOf(mDay);
			} else {
				dayTmp = "0" + mDay;
			}
			if (mHour >= 10) {
				hourTmp = String.valueOf(mHour);
			} else {
				hourTmp = "0" + mHour;
			}
			if (mMinute >= 10) {
				minuteTmp = String.valueOf(mMinute);
			} else {
				minuteTmp = "0" + mMinute;
			}
			time = mYear + "-" + monthTmp + "-" + dayTmp + " " + hourTmp + ":" + minuteTmp;
			
			try {
				String time_us = OrderActivity.this.time + ":00";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(time_us);
				long time_sp = date.getTime();
				// getTime returns milliseconds, and keeping the first 10 of its 13 digits drops
				// the last three, leaving whole seconds. If parsing fails, timeSp keeps its
				// earlier value while time has already been updated.
				timeSp = String.valueOf(time_sp).substring(0,10);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			adapter = new OrderAdapter(OrderActivity.this);
			list1.setAdapter(adapter);
		}
	};

	public void toSubmit() {
		// The checks run in this order and stop at the first failure: time chosen, at least an
		// hour ahead, within 9:00 to 20:00, address given, items present.
		if (this.time.length() == 0) {
			this.showDialog("请选择取衣物时间");
		} else {
			// timeSp is in seconds, so it is scaled back to milliseconds before being compared
			// with now plus one hour.
			long time_sp = Long.valueOf(timeSp) * 1000;
			long time_now = System.currentTimeMillis() + 60 * 60 * 1000;
			if (time_now > time_sp) {
				this.showDialog("取衣物时间需比当前时间晚一个小时以上");
			} else {
				// 20:00 itself is accepted but 20:01 is not; this test uses only the picked hour
				// and minute, not the date.
				if (mHour < 9 || mHour > 20 || (mHour == 20 && mMinute > 0)) {
					this.showDialog("取衣物时间需在9：00-20：00之间");
				} else {
					if (this.address.length() == 0) {
						this.showDialog("请输入取衣物地址");
					} else {
						if (laundryData.size() == 0) {
							this.showDialog("订单参数错误");
						} else {
							this.showLoading("正在提交...");

							RequestParams params = new RequestParams();
							// couponID and cardID go out as "0" when nothing was chosen.
							params.put("orders", JSONUtils.toJson(laundryData));
							params.put("address", this.address);
							params.put("endTime", this.timeSp);
							params.put("couponID", this.couponID);
							params.put("cardID", this.cardID);
							HTTPUtils.post("saveOrder&device_id="+getDeviceId_2(), params,
									new MineAsyncHttpResponseHandle() {

										@Override
										public void onSuccess(
												String response) {
											hideLoading();
											try {
												JSONObject jsonData = new JSONObject(
														response);
												// A status of "logout" sends the user to log in and
												// "false" shows the server's content message; any
												// other status counts as success and carries the new
												// order id in oid.
												if (jsonData.getString("status")
														.equals("logout")) {
													showLogin();
												} else if (jsonData.getString(
														"status").equals("false")) {
													showDialog(jsonData
															.getString("content"));
												} else {
													// 成功，返回oid
													global.setLaundryData(new ArrayList<Map<String, String>>());
													global.getMaintabs()
															.checkRedDot();
													Intent intent = new Intent(
															OrderActivity.this,
															OrderPaymentActivity.class);
													intent.putExtra("oid",
															jsonData.getString("oid"));
													intent.putExtra("fromHistory", false);
													startActivity(intent);
													finish();
												}
											} catch (JSONException e) {
												e.printStackTrace();
												// A response that is not valid JSON or lacks an
												// expected key is reported the same way as a network
												// failure.
												showToast("网络连接失败");
											}
										}

										@Override
										public void onFailure(Throwable arg0,
												String arg1) {
											hideLoading();
											showToast("网络连接失败");
											super.onFailure(arg0, arg1);
										}
									});
						}
					}
				}
			}
		}
	}
}
