/*
 * Drives the order-submission screen of a laundry app. It totals the basket kept in the "clothes"
 * preferences and applies a coupon, a gift card, points and the account balance to show the amount
 * to pay. It lets the user pick a pickup day and a two-hour slot on two wheels, and posts the
 * order as a JSON string. Each onResume fetches the points exchange rate and, once that request
 * succeeds, the user data; only then are the basket and totals rebuilt, so the points switch is
 * bound before any total that reads it. Coupon and gift card picks come back through
 * onActivityResult and rerun the same total methods. After a successful post the basket
 * preferences are cleared and the payment screen or the order list opens.
 */
package com.teltenex.laundry.xiyilan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.gerenzhongxin.Genghuandizhi;
import com.teltenex.laundry.gerenzhongxin.Lipinka;
import com.teltenex.laundry.gerenzhongxin.Wodexiyidan;
import com.teltenex.laundry.gerenzhongxin.Youhuiquan;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiJiaoYiDan extends Activity {
	
	/**
	 * Every basket line, one map per entry with price, name, isJingXi and cid, rebuilt from
	 * preferences on each getXiYiLanData call.
	 */
	ArrayList<HashMap<String, String>> clothesAD = null;// 保存已选好的衣服数据
	/**
	 * Basket lines grouped by the pair cid and isJingXi, each map holding a count string; this
	 * list feeds the clothes part of the order payload.
	 */
	ArrayList<HashMap<String, String>> clothesData = null;// 保存已选好的衣服数据
	/**
	 * Order payload: index 0 is the grouped clothes array, index 1 an object holding bagArray,
	 * index 2 an object holding info; DataStar keeps its string form for posting.
	 */
	JSONArray dataArray;//多维数据
	WheelView year;
	WheelView year2;
	LinearLayout WheelView;
	WindowManager wm;
	SwitchView switchV;
	JSONObject infoa;
	String DataStar;
	String addressStr;
	String uNameStr;
	/**
	 * Chosen pickup start as Unix seconds in string form, set by jisuanShiJian.
	 */
	String takeTime;
	String _OID;
	String jf;
	String _cid;

	/**
	 * Amount before deductions: the basket price, plus a delivery fee of 10 when that price is
	 * under 29.
	 */
	float zongjia;//总价

	/**
	 * "no" marks that no coupon is selected, and it is sent as-is in the order payload in that
	 * case.
	 */
	String yhqID="no";//id先暂时写为无
	/**
	 * Face value of the selected coupon, 0 when none is selected.
	 */
	float youhuiquanNum;
	
	/**
	 * Gift card amount subtracted in the totals, 0 when none is selected.
	 */
	float lipinkaNum;
	String lpkID="no";
	
	float jfn;//已经有的积分
	float jfDuiHuan;//积分兑换比例 一积分等于多少钱
	/**
	 * Set only by jiSuanJiFen and initSwhchi; the totals subtract only its whole-unit part, and
	 * the order flags jf as "no" when it is below 1.
	 */
	float jfDiKou;// 积分抵扣多少钱
	/**
	 * Account balance from the user data, applied last when the amount to pay is worked out.
	 */
	float yuE;
	
	/**
	 * Seven labels for the day wheel, each a weekday name, a space, then month, 月 and day of
	 * month.
	 */
	ArrayList<String> WeekData = new ArrayList<String>();
	/**
	 * The fixed five two-hour slots offered for every day after the first.
	 */
	ArrayList<String> HourData = new ArrayList<String>();
	/**
	 * Slots still open on the first listed day; after getTime it may be the very same list object
	 * as HourData.
	 */
	ArrayList<String> toDayHourData = new ArrayList<String>();
	
	/**
	 * Lipinka and Youhuiquan are both started with request 1000 and reply with result 1001 plus
	 * the extras type, id and price. A coupon pick also reruns the gift card step, because the
	 * gift card amount shown is capped by what the coupon leaves.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1000&&resultCode==1001) {
			if (data.getStringExtra("type").equals("youhuiquan")) {
				jiSuanYouHuiQuanNum(data);
				jiSuanLiPinKaNum(data);
			}
			else {
				jiSuanLiPinKaNum(data);
			}
			jiSuanZhiFu();
			jiSuanJiFen();
		}
	}

	/**
	 * Picking the coupon that is already selected (same id) clears it, so a second pick acts as a
	 * toggle; otherwise the returned price becomes the coupon value.
	 */
	protected void jiSuanYouHuiQuanNum(Intent data) {
		String id = data.getStringExtra("id");
		String price = data.getStringExtra("price");
		if (id.equals(yhqID)) {
			quXiYaoYouHuiQuan();
		} else {
			float i = Float.parseFloat(price);
			TextView youhuiquanText = (TextView) findViewById(R.id.youhuiquanText);
			youhuiquanText.setText(panduanXiaoShu(i));
			youhuiquanNum = i;
			yhqID = id;
		}
	}
	/**
	 * After a coupon result it only redraws the gift card text when a card is selected: the card
	 * value, capped at zongjia minus the coupon and never below 0. After a gift card result a
	 * repeated pick toggles the card off; any other pick shows the card price capped the same way.
	 * Example: zongjia 40, coupon 15 and card 50 show 25元.
	 */
	protected void jiSuanLiPinKaNum(Intent data) {
		if (data.getStringExtra("type").equals("youhuiquan")) {
			if (!lpkID.equals("no")) {
				TextView lipinkaText = (TextView) findViewById(R.id.lipinkaText);
				float p=zongjia-youhuiquanNum;
				if (p < 0) {
					p=0;
				}
				if (p>lipinkaNum) {
					p=lipinkaNum;
				}
				lipinkaText.setText(panduanXiaoShu(p));
			}
		}
		else {
			TextView lipinkaText = (TextView) findViewById(R.id.lipinkaText);
			String id = data.getStringExtra("id");
			String price = data.getStringExtra("price");
			if (id.equals(lpkID)) {
				quXiYaoLiPinKa();
			} else {
				float p=zongjia-youhuiquanNum;//判断是否大于0
				if (p<0) {
					p=0;
				}
				float i = Float.parseFloat(price);
				if (p>=i) {
					lipinkaText.setText(panduanXiaoShu(i));
					lipinkaNum = i;
				}
				else {
					lipinkaText.setText(panduanXiaoShu(p));
					lipinkaNum = p;
				}
				lipinkaNum = i;
				lpkID = id;
			}
		}
		
	}

	/**
	 * Resets the coupon to the none marker, then reruns both totals so the points cap and the
	 * amount to pay drop the removed discount.
	 */
	protected void quXiYaoYouHuiQuan() {
		TextView youhuiquanText = (TextView) findViewById(R.id.youhuiquanText);
		youhuiquanNum=0;
		youhuiquanText.setText("");
		yhqID = "no";
		jiSuanZhiFu();
		jiSuanJiFen();
	}

	/**
	 * Same reset for the gift card, followed by the same two recalculations.
	 */
	protected void quXiYaoLiPinKa() {
		TextView lipinkaText = (TextView) findViewById(R.id.lipinkaText);
		lipinkaNum=0;
		lipinkaText.setText("");
		lpkID = "no";
		jiSuanZhiFu();
		jiSuanJiFen();
	}

	/**
	 * Refreshes the points discount first, then shows zongjia minus coupon, gift card, the
	 * whole-unit part of the points discount and the balance, floored at 0. Example: zongjia 50,
	 * coupon 10, no card, points discount 5.6 and balance 20 give 50-10-0-5-20 = 15元.
	 */
	protected void jiSuanZhiFu() {
		jiSuanJiFen();
		TextView zuihouZhiFu = (TextView) findViewById(R.id.zuihouZhiFu);
		float zuihou = zongjia - youhuiquanNum - lipinkaNum - (int)jfDiKou -yuE;
		if (zuihou<0) {
			zuihou = 0;
		}
		zuihouZhiFu.setText(panduanXiaoShu(zuihou));
		
		// Balance actually used is what remains before the balance, capped by the balance and
		// floored at 0; in the example above, 35 capped by 20 gives 20元.
		float zuihou2 = zongjia - youhuiquanNum - lipinkaNum - (int)jfDiKou;
		float yueN = yuE;
		if (yueN>zuihou2) {
			yueN = zuihou2;
		}
		if (yueN<0) {
			yueN = 0;
		}
		TextView yuesss = (TextView) findViewById(R.id.yuesss);
		yuesss.setText(panduanXiaoShu(yueN));
	}
	
	
	/*点击时间变化之后要改变的数据*/
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {	
			// Swaps the slot list once the day wheel settles, since the first day may offer fewer
			// slots.
			changeWheelViewData();
		}
	};

	/**
	 * Appends 元: whole values print without decimals, others with one decimal. Example: 12.0 gives
	 * 12元 and 12.5 gives 12.5元.
	 */
	protected String panduanXiaoShu(float f) {
		int i = (int) f;
		String jiage;
		if (i==f) {
			 jiage = (int) f+"元";
		}else {
			 jiage = String.format("%.1f", f) + "元";
		}
		return jiage;
	}

	/**
	 * Discount is points held times money per point, capped by what remains after coupon and gift
	 * card, forced to 0 when the switch is off, and floored at 0. Example: 300 points at 0.01 give
	 * 3; with 2.5 left it becomes 2.5 and the text shows 2. It reads switchV, so initSwhchi must
	 * have run first.
	 */
	public void jiSuanJiFen() {
		TextView jfShuoMing = (TextView) findViewById(R.id.jfShuoMing);
		float mon = zongjia-youhuiquanNum-lipinkaNum;
		float jf = jfn*jfDuiHuan;
		boolean b = switchV.isOpened;
		if (b) {
			if (jf>mon) {
				jf=mon;
			}
		}else {
			jf=0;
		}
		if (jf<0) {
			jf=0;
		}
		jfDiKou = jf;
		jfShuoMing.setText("可使用" + (int)jfn + "积分,可抵￥" +(int) jf);
	}
	
	/**
	 * Every return to this screen, including from the address screen, reloads the rate, the user
	 * data and the basket.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getIntegrel();
	}
	
	/**
	 * getTime must fill the day and slot lists before initWheelView hands them to the wheel
	 * adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ti_jiao_yi_dan);
		clothesAD = new ArrayList<HashMap<String, String>>();
		clothesData =new ArrayList<HashMap<String,String>>();
		wm = this.getWindowManager();
		ClickListener();
		getTime();//获得可以选择的时间
		initWheelView();
	}
	public void getTime(){
		Calendar c=Calendar.getInstance();
		int hour =c.get(Calendar.HOUR_OF_DAY);
		// Five two-hour slots run from 10:00 to 20:00, and one is dropped for each boundary
		// already reached; the first slot starts at the next even hour after now. At 13:00 dex is
		// 3, giving 14:00-16:00, 16:00-18:00 and 18:00-20:00.
		int dex = 5;
		if (hour >= 10) {
			dex--;
		}
		if (hour >= 12) {

			dex--;
		}
		if (hour >= 14) {

			dex--;
		}
		if (hour >= 16) {
			dex--;
		}
		if (hour >= 18) {
			dex--;
		}
		
		// Counting starts at the next hour, bumped up to an even one: at 12:00 hou becomes 14, so
		// the slot already running is not offered.
		int hou = hour + 1;
		for (int i = 0; i < dex; i++) {
			if (hou%2!=0) {
				hou=hou+1;
			}
			int a = hou + 2;
			String start =String.valueOf(hou);
			start +=":00";
			String end =String.valueOf(a);
			end +=":00";
			toDayHourData.add(start+"-"+end);
			hou=hou+2;
		}
		
		// Builds 10:00-12:00 through 18:00-20:00; both branches produce the same label.
		int h = 8;
		for (int i = 0; i < 5; i++) {
			if (i==0) {
				h=h+2;
				int a = h+2;
				String start =String.valueOf(h);
				start +=":00";
				String end =String.valueOf(a);
				end +=":00";
				HourData.add(start+"-"+end);
			}
			else {
				h=h+2;
				int a = h+2;
				String start =String.valueOf(h);
				start +=":00";
				String end =String.valueOf(a);
				end +=":00";
				HourData.add(start+"-"+end);
			}
		}
		
		// Before 10:00 the whole day is still open, and from 18:00 the first listed day is
		// tomorrow, so both cases use the full list by reference.
		if (hour < 10 || hour >= 18) {
			toDayHourData = HourData;
		}
		
		
		
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week plus offset reaches at
		// most 14 and the chain maps it back to a weekday name. Example: on a Thursday (5) the
		// labels start 周四, then 周五.
		int week = c.get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < 7; i++) {
			String mWay = String.valueOf(week + i);
			// From 18:00 the list starts one day later: both the weekday number and the day of
			// month shown are shifted by one.
			if (hour >= 18) {
				mWay = String.valueOf(week + i + 1);
				if ("1".equals(mWay)) {
					mWay = "周日 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("2".equals(mWay)) {
					mWay = "周一 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("3".equals(mWay)) {
					mWay = "周二 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("4".equals(mWay)) {
					mWay = "周三 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("5".equals(mWay)) {
					mWay = "周四 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("6".equals(mWay)) {
					mWay = "周五 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("7".equals(mWay)) {
					mWay = "周六 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("8".equals(mWay)) {
					mWay = "周日 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("9".equals(mWay)) {
					mWay = "周一 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("10".equals(mWay)) {
					mWay = "周二 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("11".equals(mWay)) {
					mWay = "周三 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("12".equals(mWay)) {
					mWay = "周四 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("13".equals(mWay)) {
					mWay = "周五 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				} else if ("14".equals(mWay)) {
					mWay = "周六 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE) + 1);
				}

			} else {

				if ("1".equals(mWay)) {
					mWay = "周日 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("2".equals(mWay)) {
					mWay = "周一 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("3".equals(mWay)) {
					mWay = "周二 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("4".equals(mWay)) {
					mWay = "周三 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("5".equals(mWay)) {
					mWay = "周四 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("6".equals(mWay)) {
					mWay = "周五 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("7".equals(mWay)) {
					mWay = "周六 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("8".equals(mWay)) {
					mWay = "周日 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("9".equals(mWay)) {
					mWay = "周一 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("10".equals(mWay)) {
					mWay = "周二 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("11".equals(mWay)) {
					mWay = "周三 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("12".equals(mWay)) {
					mWay = "周四 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("13".equals(mWay)) {
					mWay = "周五 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				} else if ("14".equals(mWay)) {
					mWay = "周六 " + (c.get(Calendar.MONTH) + 1) + "月"
							+ (c.get(Calendar.DATE));
				}
			}
			WeekData.add(mWay);
			c.add(Calendar.DATE, 1);// 日期加1（循环）
		}
	}

	public void ClickListener() {

		findViewById(R.id.takeTime).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView.setVisibility(View.VISIBLE);
						// Slides the wheel panel up 500 pixels into place over 100 ms.
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = new TranslateAnimation(
								0, 0, 500, 0);
						translateAnimation.setDuration(100);
						animationSet.addAnimation(translateAnimation);
						WheelView.startAnimation(animationSet);
					}
				});
		findViewById(R.id.tijiao).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView time = (TextView) findViewById(R.id.time);
						TextView address = (TextView) findViewById(R.id.diZhi);
						// The time text must be non-empty and the address text longer than one
						// character before anything is sent.
						if (time.getText().length()<1) {
							showMessge("请选择取衣时间");
						}else if (address.getText().length()<=1) {
							showMessge("请填写地址");
						}else {
							// Rebuilding the payload here picks up the latest pickup time, coupon,
							// gift card and points flag just before posting.
							jisuanShiJian();
							getXiYiLanData();
							postIPostClothURL(DataStar);
						}
					}
				});
		findViewById(R.id.lipinka).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both pickers get use=yes and the shared request code 1000;
						// onActivityResult tells their results apart by the type extra.
						Intent intent = new Intent(TiJiaoYiDan.this,
								Lipinka.class);
						intent.putExtra("use", "yes");
						startActivityForResult(intent, 1000);
					}
				});
		findViewById(R.id.youhuiquan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TiJiaoYiDan.this,
								Youhuiquan.class);
						intent.putExtra("use", "yes");
						startActivityForResult(intent, 1000);
					}
				});
		findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView view =(TextView)findViewById(R.id.diZhi);
				// Started without a result; the changed address shows up when onResume reloads the
				// user data.
				Intent intent = new Intent(TiJiaoYiDan.this,Genghuandizhi.class);
				intent.putExtra("address",view.getText().toString());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Records the points held, seeds the discount with the whole-unit value of points times rate,
	 * and binds the switch whose toggles rerun both totals. It must run before any jiSuanJiFen
	 * call, which reads switchV.
	 */
	public void initSwhchi(float jf) {
		float f = zongjia-youhuiquanNum-lipinkaNum;
		jfn = jf;
		float jfValue =jf*jfDuiHuan;
		jfDiKou = (int)jfValue;//积分能够抵扣的金额
		switchV = (SwitchView) findViewById(R.id.view_switch);  
        switchV.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {  
              
            @Override  
            public void toggleToOn(View view) {  
                switchV.setOpened(true);
                jiSuanJiFen();
                jiSuanZhiFu();
            }  
              
            @Override  
            public void toggleToOff(View view) {  
            	switchV.setOpened(false);
            	jiSuanJiFen();
            	jiSuanZhiFu();
            }  
        });  
	}

	/**
	 * The first entry of the day wheel uses the shortened list; any later day uses all five slots.
	 */
	public void changeWheelViewData() {
		if (year.getCurrentItem()==0) {
			NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, toDayHourData);
					numericWheelAdapter2.setLabel("");
					year2.setViewAdapter(numericWheelAdapter2);
					// A slot picked on a later day may lie past the end of the first day's shorter list.
					if (year2.getCurrentItem() >= toDayHourData.size()) year2.setCurrentItem(toDayHourData.size() - 1);
		}else {
			NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, HourData);
					numericWheelAdapter2.setLabel("");
					year2.setViewAdapter(numericWheelAdapter2);
		}
	}
	public void initWheelView() {
		// The field named WheelView is the bottom panel holding both wheels, hidden until the time
		// row is tapped.
		WheelView = (LinearLayout) findViewById(R.id.bottom_button);
		WheelView.setVisibility(View.GONE);
		year = (WheelView) findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, WeekData);
		numericWheelAdapter1.setLabel("");
		year.setViewAdapter(numericWheelAdapter1);
		year.setVisibleItems(7);
		year.addScrollingListener(scrollListener);
		
		
		year2 = (WheelView) findViewById(R.id.year2);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, toDayHourData);
		numericWheelAdapter2.setLabel("");
		year2.setViewAdapter(numericWheelAdapter2);
		year2.setVisibleItems(7);
		// Starts on the second slot of the first day's list.
		year2.setCurrentItem(1);
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView.setVisibility(View.GONE);
			}
		});
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the labels under both wheels, choosing the slot list the same way as
				// changeWheelViewData, and writes the day then the slot into the time row.
				WheelView.setVisibility(View.GONE);
				TextView time = (TextView) findViewById(R.id.time);
				time.setText("");
				String hourS,dayS;
				if (year.getCurrentItem()==0) {
					hourS = toDayHourData.get(year2.getCurrentItem());//获得当前选中小时
					dayS = WeekData.get(year.getCurrentItem());
				}else {
					hourS = HourData.get(year2.getCurrentItem());
					dayS = WeekData.get(year.getCurrentItem());
				}
				time.setText(dayS + " " + hourS);
			}
		});
	}

	/**
	 * Loads the user's name, address, balance and points. A missing key or an unparsable number
	 * aborts the rest of the refresh with only a log line. initSwhchi has to come before
	 * getXiYiLanData and jiSuanJiFen because both reach code that reads the switch.
	 */
	public void getUserData() {
		SharedPreferences sharedPreferences = getSharedPreferences("uname",
				Context.MODE_PRIVATE);
		String username = sharedPreferences.getString("uname", "");
		String url = getResources().getString(R.string.url_UserData);
		RequestParams params = new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String res = new String(bytes);
				try {
					JSONObject jsonData = new JSONObject(res);
					TextView userNameView = (TextView) findViewById(R.id.userName);
					userNameView.setText(jsonData.getString("uname"));

					TextView diZhi = (TextView) findViewById(R.id.diZhi);
					diZhi.setText(jsonData.getString("address"));
					
					TextView yuenumber = (TextView) findViewById(R.id.yuenumber);
					yuenumber.setText("余额("+jsonData.getString("balance")+"元)");
					
					uNameStr = jsonData.getString("uname");
					addressStr = jsonData.getString("address");
					yuE = Float.parseFloat(jsonData.getString("balance"));//设置余额
					
					jf = jsonData.getString("jf");
					float integral =Float.parseFloat(jf);//设置积分
					
					initSwhchi(integral);//现在可抵扣的积分金额等数据
					getXiYiLanData();//在获得用户信息后要做的事情
					jiSuanJiFen();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误", "解析错误");
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				String res = bytes == null ? "" : new String(bytes);
				
				showMessge("网络连接失败");
			}
		});

	}

	/**
	 * Money per point comes from the first object of the returned array, money divided by
	 * integral; integral 100 and money 1 give 0.01. getUserData runs after any successful response
	 * even when parsing failed, leaving the rate unchanged, while a network failure stops the
	 * chain.
	 */
	public void getIntegrel() {
		String url = getResources().getString(R.string.APIintegrelURL);
		HTTPHelper.post(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String res = new String(bytes);
				try {
					JSONArray array = new JSONArray(res);
					JSONObject aJson = new JSONObject();
					aJson = (JSONObject) array.get(0);
					String outn = (String) aJson.get("integral");
					String inn = (String) aJson.get("money");
					float integral =Float.parseFloat(outn);
					float money = Float.parseFloat(inn);
					jfDuiHuan = money/integral;//积分兑换比例
				} catch (Exception e) {
					e.printStackTrace();
					showMessge("解析错误");
				}
				getUserData();
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				String res = bytes == null ? "" : new String(bytes);
				
				showMessge("网络连接失败");
			}
		});

	}

	
	/*主要是获取衣篮数据*/
	public void getXiYiLanData() {
		// Running total of all basket lines, later turned into zongjia.
		float price = 0;//初始容量为0
		TextView jiage = (TextView) findViewById(R.id.zhongjia);
		SharedPreferences sharedPreferences = getSharedPreferences("clothes",
				Context.MODE_PRIVATE);
		// The basket is stored as JSON array strings under clothes, JXclothes and bag; an empty
		// string means no entries.
		String clothes = sharedPreferences.getString("clothes", "");
		String JXclothes = sharedPreferences.getString("JXclothes", "");
		String bag = sharedPreferences.getString("bag", "");
		// Both lists are cleared so that repeated calls from onResume and from submit do not
		// double the basket.
		clothesData.clear();
		clothesAD.clear();
		try {
			JSONArray clothesA = new JSONArray();
			JSONArray JXclothesA = new JSONArray();
			JSONArray bagA=new JSONArray();
			if (!clothes.equals("")) {
				clothesA = new JSONArray(clothes);
				for (int i = 0; i < clothesA.length(); i++) {
					JSONObject contentDetail = (JSONObject) clothesA.get(i);
					String s = contentDetail.getString("price");
					float f = Float.parseFloat(s);
					price=price+f;
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("price", contentDetail.getString("price"));
					map.put("name", contentDetail.getString("name"));
					map.put("isJingXi", contentDetail.getString("isJingXi"));
					map.put("cid", contentDetail.getString("cid"));
					clothesAD.add(map);
				}
			}
			if (!JXclothes.equals("")) {
				JXclothesA = new JSONArray(JXclothes);
				for (int i = 0; i < JXclothesA.length(); i++) {
					JSONObject contentDetail = (JSONObject) JXclothesA.get(i);
					String s = contentDetail.getString("price");
					float f = Float.parseFloat(s);
					price=price+f;
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("price", contentDetail.getString("price"));
					map.put("name", contentDetail.getString("name"));
					map.put("isJingXi", contentDetail.getString("isJingXi"));
					map.put("cid", contentDetail.getString("cid"));
					clothesAD.add(map);
				}
			}
			JSONObject abg=new JSONObject();
			// A bag string shorter than six characters counts as empty. Each bag element is
			// charged at the first element's price, and the payload count is one less than the
			// number of elements: three elements at 5 add 15 and send count 2.
			if (!bag.equals("")&&bag.length()>5) {
				bagA = new JSONArray(bag);
				JSONObject contentDetail=new JSONObject();
				contentDetail = (JSONObject) bagA.get(0);
				contentDetail.get("price");
				int b = bagA.length();
				abg.put("name", "bag");
				abg.put("price", contentDetail.get("price"));
				abg.put("count", String.valueOf((b-1)));
				for (int i = 0; i < bagA.length(); i++) {
					String s = contentDetail.getString("price");
					float f = Float.parseFloat(s);
					price=price+f;
				}
			}
			JSONArray yifu = new JSONArray();
			// Groups lines by cid and isJingXi. A new pair starts at count 0 and each repeat
			// replaces its map with one whose count is one higher, so three identical lines end as
			// count 2, the same rule the bag count follows.
			for (int i = 0; i < clothesAD.size(); i++) {
				Map<String,String> mapa=new HashMap<String, String>();
				mapa.put("isJingXi", clothesAD.get(i).get("isJingXi"));
				mapa.put("cid", clothesAD.get(i).get("cid"));
				boolean isExsit=containsObject(clothesData,mapa);
				if (isExsit) {//如果存在
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("isJingXi", clothesAD.get(i).get("isJingXi"));
					map.put("cid", clothesAD.get(i).get("cid"));
					String num = getNum(clothesData,clothesAD.get(i).get("cid"),clothesAD.get(i).get("isJingXi"));
					int n=Integer.valueOf(num);
					map.put("count", n+"");
					// remove matches by HashMap equality over all three entries, which is why the
					// old count is put back before removing; the replacement then moves to the end
					// of the list.
					clothesData.remove(map);
					
					HashMap<String, String> map2=new HashMap<String, String>();
					map2.put("isJingXi", clothesAD.get(i).get("isJingXi"));
					map2.put("cid", clothesAD.get(i).get("cid"));
					int nn = n+1;
					map2.put("count", nn+"");
					clothesData.add(map2);
				}
				else {//不存在就添加
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("isJingXi", clothesAD.get(i).get("isJingXi"));
					map.put("cid", clothesAD.get(i).get("cid"));
					map.put("count", "0");
					clothesData.add(map);
				}
			}


			JSONObject bagArray=new JSONObject();
			bagArray.put("bagArray", abg);
						
			// Refreshes takeTime from the wheels so the info block carries the current selection.
			jisuanShiJian();
			infoa = new JSONObject();
			infoa.put("source", "0");
			infoa.put("address", addressStr);
			infoa.put("uname", uNameStr);
			infoa.put("yhqID", yhqID);
			infoa.put("lpkID", lpkID);
			infoa.put("TakeTime", takeTime);
			// Points are flagged as used only when the discount is at least 1, matching the
			// whole-unit value that the totals subtract.
			infoa.put("jf", "yes");
			if (jfDiKou<1) {
				infoa.put("jf", "no");
			}
			
			JSONObject info = new JSONObject();
			info.put("info", infoa);

			yifu = new JSONArray();
			for (int i = 0; i < clothesData.size(); i++) {
				JSONObject d=new JSONObject();
				d.put("isJingXi", clothesData.get(i).get("isJingXi"));
				d.put("cid", clothesData.get(i).get("cid"));
				d.put("count", clothesData.get(i).get("count"));
				yifu.put(d);
			}

			dataArray = new JSONArray();
			dataArray.put(yifu);
			dataArray.put(bagArray);
			dataArray.put(info);
			DataStar = dataArray.toString();
			TextView yunfei = (TextView) findViewById(R.id.yunfei);
			// The basket price is shown without decimals when whole, else with one decimal, and
			// without 元.
			if (price==(int)price) {
				jiage.setText(""+(int)price);
			}else {
				jiage.setText(""+String.format("%.1f", price));
			}

			// Under 29 a delivery fee of 10 is added: a basket of 25 totals 35, one of 29 totals
			// 29. The fee text is changed to 0元 only in the free case.
			if (price>=29) {
				zongjia=price;
			}else {
				zongjia=price+10;
			}
			if (price>=29) {
				yunfei.setText("0元");
			}
			jiSuanZhiFu();
		} catch (JSONException e) {
			e.printStackTrace();
			showMessge("数据错误！！");
		}

	}
	/**
	 * Linear search on cid and isJingXi only; the count entry is ignored.
	 */
	public  boolean containsObject(ArrayList<HashMap<String,String>> array,Map<String,String> mapa){

		boolean isContains=false;
		for (int i = 0; i < array.size(); i++) {
			String web=array.get(i).get("cid");
			String is=array.get(i).get("isJingXi");
			if(web.equals(mapa.get("cid"))&&is.equals(mapa.get("isJingXi"))){//如果存在字符串相等的元素，则返回true
				return true;
			}
		}
		return isContains;
	}
	/**
	 * Returns the count of the first matching map, or an empty string when none matches; callers
	 * check containsObject first because Integer.valueOf rejects the empty string.
	 */
	public String getNum(ArrayList<HashMap<String, String>> array,String web,String is) {//获得曾经对应的数量
		String num="";
		for (int i = 0; i < array.size(); i++) {
			String w = array.get(i).get("cid");
			String j = array.get(i).get("isJingXi");
			if (web.equals(w)&&is.equals(j)) {
				num =array.get(i).get("count");
				return num;
			}
		}
		return num;
	}
	/*主要用来计算字符串时间*/
	public void jisuanShiJian() {
		// Turns the wheel selection into Unix seconds. Example: "周三 M月D 14:00-16:00" is cut at the
		// last dash to "周三 M月D 14:00", its first three characters (weekday and space) are dropped,
		// and the current year is put in front to fit the pattern below.
		String d;
		if (year.getCurrentItem()==0) {
			d = WeekData.get(year.getCurrentItem()) + " " + toDayHourData.get(year2.getCurrentItem());
		}else {
		    d = WeekData.get(year.getCurrentItem()) + " " + HourData.get(year2.getCurrentItem());
		}
		int fu=d.length();
		d = d.substring(0, d.lastIndexOf('-'));
		d = d.substring(3, d.length());

		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); 
		d = mYear + " " + d;

		// 时间格式化
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM月dd HH:mm");
		try {
			Date date1 = sdf.parse(d);
			// A day of January picked in December falls in the next year.
			if (date1.before(c.getTime())) date1 = sdf.parse((mYear + 1) + d.substring(4));
			// Stored as seconds, not milliseconds, in string form.
			takeTime = String.valueOf((date1.getTime() / 1000));
		} catch (ParseException e) {
			e.printStackTrace();
			showMessge("!");
		}

	}

	/*提交一单*/
	public void postIPostClothURL(final String data) {
		// Sends the saved user name together with the payload string under the key array.
		SharedPreferences sharedPreferences = getSharedPreferences("uname",
				Context.MODE_PRIVATE);
		String username = sharedPreferences.getString("uname", "");
		String url = getResources().getString(R.string.APIPostClothURL);
		RequestParams params = new RequestParams();
		params.put("uname", username);
		params.put("array", data);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String res = new String(bytes);
				try {// 成功一次就清空本地缓存数据
					// Same formula as jiSuanZhiFu but without the floor. Only a strictly negative
					// remainder skips payment, so a remainder of exactly 0 still opens Pay with
					// the server's money and order_code.
					if (zongjia -youhuiquanNum -lipinkaNum -(int)jfDiKou -yuE<0) {
						pop();
					}
					else {
						JSONObject info = new JSONObject(res);
						Intent intent = new Intent(TiJiaoYiDan.this,Pay.class);
						intent.putExtra("money", info.getString("money"));
						intent.putExtra("OID", info.getString("order_code"));
						startActivity(intent);
						}
					// The basket is cleared only when the steps above complete; a JSONException
					// from the response skips this.
					cleanAllData();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				String res = bytes == null ? "" : new String(bytes);
				showMessge("网络连接失败");
			}
		});

	}
	
	/**
	 * Removes every key in the clothes preferences, which hold all three basket lists, and commits
	 * synchronously.
	 */
	public void cleanAllData() {
		SharedPreferences sharedPreferences = getSharedPreferences("clothes",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	public void pop() {//在下单成功后进入到我的衣单页面
		final Intent intent=new Intent(TiJiaoYiDan.this,Wodexiyidan.class);
		TimerTask task=new TimerTask() {
			public void run(){
				startActivity(intent);
			}
		};
		// The start runs once, one second later, on the Timer's own thread.
		Timer timer =new Timer();
		timer.schedule(task, 1000);
	}
	/**
	 * Shows a dialog with an empty title and no buttons.
	 */
	public void showMessge(String mes) {
		new AlertDialog.Builder(TiJiaoYiDan.this).setTitle("").setMessage(mes)
				.show();
	}
}
