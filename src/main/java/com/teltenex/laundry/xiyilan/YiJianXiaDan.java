/*
 * Places a one-tap laundry pickup order: the user's name and address are loaded from the server, a
 * pickup day and two-hour slot are picked on a pair of wheels, and the order is posted. onCreate
 * builds the day and slot lists once in getTime, binds them to the wheels in initWheelView and
 * wires the buttons in ClickListener, while onResume reloads the user data each time the screen
 * shows. Confirming a slot turns the chosen day and slot start into Unix seconds in takeTime. The
 * submit button requires takeTime before postOneXiaDan sends it, and a successful reply opens the
 * order list after one second.
 */
package com.teltenex.laundry.xiyilan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.gerenzhongxin.Genghuandizhi;
import com.teltenex.laundry.gerenzhongxin.Wodexiyidan;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class YiJianXiaDan extends Activity {

	/**
	 * Day wheel over WeekData; index 0 is the first listed day, which is today before 18:00 and
	 * tomorrow from 18:00.
	 */
	WheelView year;
	/**
	 * Slot wheel; it shows toDayHourData when the day wheel is at index 0 and HourData otherwise,
	 * and its index is looked up in whichever list matches.
	 */
	WheelView year2;
	/**
	 * Bottom picker panel, hidden at start and on cancel or confirm, and shown with a slide-in
	 * when the pickup time row is tapped.
	 */
	LinearLayout WheelView;
	/**
	 * Pickup start as Unix seconds in decimal text; empty until jisuanShiJian parses a confirmed
	 * choice, and submitting is refused while it is empty.
	 */
	String takeTime = "";
	/**
	 * Seven day labels made of a weekday, a space, then month, 月 and day, e.g. 周三 M月D.
	 */
	ArrayList<String> WeekData = new ArrayList<String>();
	/**
	 * Five fixed slots from 10:00-12:00 to 18:00-20:00, offered for every day after the first.
	 */
	ArrayList<String> HourData = new ArrayList<String>();
	/**
	 * Slots still open on the first day; from 10:00 to 17:59 only the later fixed slots, otherwise
	 * the same list object as HourData.
	 */
	ArrayList<String> toDayHourData = new ArrayList<String>();
	private ProgressBar progressBar;


	// Wheel scrolled listener
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Only the day wheel registers this listener, so each finished day scroll swaps the slot
		// list to match the new day.
		public void onScrollingFinished(WheelView wheel) {
			changeWheelViewData();
		}
	};




	/**
	 * Runs after onCreate and again on each return, such as from the address screen opened by the
	 * address row, so name and address are fetched again each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUserData();
	}


	/**
	 * getTime must fill the lists before initWheelView hands them to the adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yi_jian_xia_dan);

		// load UI
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		getTime();
		initWheelView();
		ClickListener();
	}

	// 获取用户信息
	public void getUserData() {
		// The username is read from the private preferences file uname under key uname, empty if
		// never stored, and is the only parameter sent.
		SharedPreferences sharedPreferences = getSharedPreferences("uname",MODE_PRIVATE);
		String username  = sharedPreferences.getString("uname", "");
		String url = getResources().getString(R.string.url_UserData);
		RequestParams params = new RequestParams();
		params.put("uname",username);

		progressBar.setVisibility(View.VISIBLE);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressBar.setVisibility(View.GONE);
				// The body is decoded with the default charset and must be a JSON object with
				// uname and address; bad JSON or a missing key is logged and stops filling at that
				// point.
				String res = new String(responseBody);
				try {
					JSONObject jsonData = new JSONObject(res);
					TextView userNameView = (TextView)findViewById(R.id.userName);
					userNameView.setText(jsonData.getString("uname"));
					TextView diZhi = (TextView)findViewById(R.id.diZhi);
					diZhi.setText(jsonData.getString("address"));

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				showMessge("网络连接失败");
			}
		});

	}




	// 生成可选的日期和时间段
	public void getTime()
	{
		// The hour is read once here; the week loop below advances c one day per label, so c ends
		// a week ahead.
		Calendar c = Calendar.getInstance();

		int hou  = c.get(Calendar.HOUR_OF_DAY);
		// Counts the two-hour slots left today: 5 before 10, 4 at 10-11, 3 at 12-13, 2 at 14-15, 1
		// at 16-17 and 0 from 18.
		int toDayTime = 5;
		if(hou >= 10 ){
			toDayTime = 4;
		}
		if(hou >= 12 ){
			toDayTime = 3;
		}
		if(hou >= 14 ){
			toDayTime = 2;
		}
		if(hou >= 16 ){
			toDayTime = 1;
		}
		if(hou >= 18 ){
			toDayTime = 0;
		}

		// Slots start at the first even hour after the current one; e.g. at 11:xx hh is 12 and
		// four slots 12:00-14:00 to 18:00-20:00 are added, and at 10:xx hh goes from 11 to 12,
		// giving the same four.
		int hh = hou + 1;
		// 今天预计时间
		for(int j = toDayTime; j > 0 ; j--)
		{
			//取一个偶数
			if(hh % 2 != 0){
				hh += 1;
			}
			int hhh = hh+2;
			toDayHourData.add(hh + ":00" + "-" + hhh + ":00");
			hh = hh + 2;
		}




		// Starts at 8 and each pass adds 2 before use, so the five slots begin at 10, 12, 14, 16
		// and 18.
		hh = 8;
		//预计5个时间段
		for (int i=0; i<5; i++) {
			if(i == 0){
				hh = hh + 2;
				int hhh = hh+2;
				HourData.add(hh + ":00" + "-" + hhh + ":00");


			}else{
				hh = hh + 2;
				int hhh = hh+2;

				HourData.add(hh + ":00" + "-" + hhh + ":00");

			}

		}

		// 10点前或18点后，今天使用全部时间段
		if(hou < 10 || hou >= 18){
			// This replaces the list built above with the HourData object itself, so both fields
			// then refer to one list.
			toDayHourData = HourData;

		}



		//预计 week 7天
		int w = c.get(Calendar.DAY_OF_WEEK); //当前是周几
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so w+i spans 1 to 13, or 2 to 14 with the extra
		// day added from 18:00; the branches for 8 to 14 wrap those back to weekday names.
		for (int i=0; i<7; i++) {
			String mWay = String.valueOf(w+i);
			//过了18点从明天开始
			if( hou >= 18){
				// From 18:00 both the weekday index and the printed day number are one ahead, so
				// the first label is tomorrow.
				mWay = String.valueOf(w+i+1);
				if("1".equals(mWay)){
					mWay = "周日" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("2".equals(mWay)){
					mWay = "周一" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("3".equals(mWay)){
					mWay = "周二" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("4".equals(mWay)){
					mWay = "周三" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("5".equals(mWay)){
					mWay = "周四" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("6".equals(mWay)){
					mWay = "周五" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				} else if("7".equals(mWay)){
					mWay = "周六" + " " +  (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}
				else if("8".equals(mWay)){
					mWay = "周日" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("9".equals(mWay)){
					mWay = "周一" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("10".equals(mWay)){
					mWay = "周二" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("11".equals(mWay)){
					mWay = "周三" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("12".equals(mWay)){
					mWay = "周四" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}else if("13".equals(mWay)){
					mWay = "周五" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				} else if("14".equals(mWay)){
					mWay = "周六" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE)+1);
				}

			}else{
				//1为周日
				if("1".equals(mWay)){
					mWay = "周日" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("2".equals(mWay)){
					mWay = "周一" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("3".equals(mWay)){
					mWay = "周二" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("4".equals(mWay)){
					mWay = "周三" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("5".equals(mWay)){
					mWay = "周四" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("6".equals(mWay)){
					mWay = "周五" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				} else if("7".equals(mWay)){
					mWay = "周六" + " " +  (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}
				else if("8".equals(mWay)){
					mWay = "周日" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("9".equals(mWay)){
					mWay = "周一" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("10".equals(mWay)){
					mWay = "周二" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("11".equals(mWay)){
					mWay = "周三" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("12".equals(mWay)){
					mWay = "周四" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}else if("13".equals(mWay)){
					mWay = "周五" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				} else if("14".equals(mWay)){
					mWay = "周六" + " " + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DATE));
				}

			}
			WeekData.add(mWay);
			// Advancing c after each label makes the next pass print the following date, while w+i
			// supplies the weekday.
			c.add(Calendar.DATE, +1);

		}

	}

	public void initWheelView(){


		WheelView = (LinearLayout)findViewById(R.id.bottom_button);
		WheelView.setVisibility(View.GONE);

		year = (WheelView)findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this,WeekData);
		numericWheelAdapter1.setLabel("");
		year.setViewAdapter(numericWheelAdapter1);
		year.setVisibleItems(7);
		year.addScrollingListener(scrollListener);


		year2 = (WheelView)findViewById(R.id.year2);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,toDayHourData);
		numericWheelAdapter2.setLabel("");
		year2.setViewAdapter(numericWheelAdapter2);
		year2.setVisibleItems(7);
		//默认选中第二项
		year2.setCurrentItem(1);


		//取消选择
		TextView cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				WheelView.setVisibility(View.GONE);

			}
		});

		//确认键
		TextView ok = (TextView)findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				WheelView.setVisibility(View.GONE);
				TextView time = (TextView)findViewById(R.id.time);
				time.setText("");
				//今天
				String hourS;
				String dayS;
				// Index 0 of the day wheel pairs with toDayHourData and every other index with
				// HourData, the same rule changeWheelViewData uses to pick the slot adapter.
				if(year.getCurrentItem() == 0){
					hourS = toDayHourData.get(year2.getCurrentItem());
					dayS = WeekData.get(year.getCurrentItem());
				}else{
					hourS = HourData.get(year2.getCurrentItem());
					dayS = WeekData.get(year.getCurrentItem());
				}
				time.setText(dayS + " " + hourS);

				// 根据这两个时间 计算出具体时间
				jisuanShiJian();

			}
		});
	}

	public void ClickListener(){


		findViewById(R.id.takeTime).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WheelView.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				// Slides the panel up from 500 pixels below its place over 100 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 500,0);
				translateAnimation.setDuration(100);
				animationSet.addAnimation(translateAnimation);
				WheelView.startAnimation(animationSet);
			}
		});

		findViewById(R.id.tijiao).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				TextView userName = (TextView)findViewById(R.id.userName);
				TextView diZhi = (TextView)findViewById(R.id.diZhi);


				// An address of one character or fewer counts as unset; the time check passes only
				// once a confirmed slot has been parsed into takeTime.
				if(diZhi.getText().length() <= 1){
					showMessge("请选择取衣地址");
				}else if(takeTime.length() <1){
					showMessge("请选择取衣时间");
				}else{
					postOneXiaDan();
				}

			}

		});

		findViewById(R.id.address).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView diZhi = (TextView)findViewById(R.id.diZhi);

				Intent intent = new Intent(YiJianXiaDan.this,Genghuandizhi.class);
				// The displayed address goes to the address screen; no result is read back here,
				// and the server's address is shown again through getUserData on resume.
				intent.putExtra("address", diZhi.getText().toString());
				startActivity(intent);
			}
		});
	}


	// 计算 取衣 时间
	@SuppressLint("SimpleDateFormat")
	public void jisuanShiJian()
	{
		// Rebuilds the confirmed label and parses it: from 周三 M月D 10:00-12:00, cutting at the last
		// '-' leaves 周三 M月D 10:00, dropping the first three characters (weekday and space) leaves
		// M月D 10:00, and the current year is put in front to fit the pattern yyyy MM月dd HH:mm.
		String dateText="";
		if(year.getCurrentItem() == 0){
			dateText = WeekData.get(year.getCurrentItem()) + " " + toDayHourData.get(year2.getCurrentItem());

		}else{
			dateText = WeekData.get(year.getCurrentItem()) + " " + HourData.get(year2.getCurrentItem());

		}
		dateText.length() ;
		dateText=dateText.substring(0, dateText.lastIndexOf('-')) ;
		dateText=dateText.substring(3, dateText.length()) ;

		Calendar calendar = Calendar.getInstance();
		int mYear=calendar.get(Calendar.YEAR);
		String dateString = mYear+" "+dateText;

		// When parsing, MM and dd also accept one-digit values, so labels without leading zeros
		// still parse.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy MM月dd HH:mm"   );
		Date date;
		try {
			date =sdf.parse(dateString);
			// A day of January picked in December falls in the next year.
			if (date.before(calendar.getTime())) date = sdf.parse((mYear + 1) + " " + dateText);
			// Milliseconds divided by 1000 give Unix seconds; if parsing fails, takeTime keeps its
			// previous value.
			takeTime = String.valueOf(date.getTime()/1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}



	}
	/**
	 * Builds a new adapter on each call; later days need no clamp because HourData is at least as
	 * long as toDayHourData.
	 */
	public void changeWheelViewData(){
		//今天
		if(year.getCurrentItem() == 0){
			NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,toDayHourData);
			numericWheelAdapter2.setLabel("");
			year2.setViewAdapter(numericWheelAdapter2);
			// A slot picked on a later day may lie past the end of the first day's shorter list.
			if(year2.getCurrentItem() >= toDayHourData.size()) year2.setCurrentItem(toDayHourData.size() - 1);
		}else{
			NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,HourData);
			numericWheelAdapter2.setLabel("");
			year2.setViewAdapter(numericWheelAdapter2);
		}
	}


	public void pop(){

		// Starts the order list screen 1000 ms later from the Timer's own thread; this Activity is
		// not finished here.
		final Intent intent=new Intent(this,Wodexiyidan.class);
		TimerTask timer =new TimerTask(){
			public void run(){
				startActivity(intent);
			}
		};

		new Timer().schedule(timer,1000);

	}

	public void postOneXiaDan(){
		SharedPreferences sharedPreferences = getSharedPreferences("uname",MODE_PRIVATE);
		String username  = sharedPreferences.getString("uname", "");
		String url = getResources().getString(R.string.APIOrder_oneClothURL);
		RequestParams params = new RequestParams();
		params.put("uname",username);
		params.put("source","3");
		// endTime carries the Unix-seconds pickup start from takeTime, which the submit check
		// ensures is not empty.
		params.put("endTime",takeTime);
		TextView diZhi = (TextView)findViewById(R.id.diZhi);
		params.put("address",diZhi.getText().toString());

		progressBar.setVisibility(View.VISIBLE);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressBar.setVisibility(View.GONE);
				String res = new String(responseBody);
				try {
					JSONObject jsonData = new JSONObject(res);
					// Without "success" the order failed: the message is shown and the order list is not opened.
					if( !jsonData.has("success")){
						showMessge("下单失败！请确认个人信息");
					}else{
						pop();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				showMessge("网络连接失败");
			}
		});

	}

	public  void showMessge(String message ){
		// Shows a dialog with an empty title and no buttons set here.
		new AlertDialog.Builder(YiJianXiaDan.this).setTitle("").setMessage(message).show();

	}
}
