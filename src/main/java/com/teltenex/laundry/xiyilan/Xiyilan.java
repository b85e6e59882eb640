/*
 * Shows a laundry price list as five pages of a ViewPager, one per category fetched from the
 * server, and keeps a cart in the "clothes" SharedPreferences file. onCreate starts the fetch, and
 * the response handler sorts items by "pid" into five lists. Only when all five lists hold at
 * least one item does getListView build the pages and wire the tabs; the intent then either opens
 * the per-bag panel or jumps to a page index. Plus and minus buttons in each row and in the bag
 * panel add or remove JSON entries through SaveClothesData and DeleteClothesData. After each
 * change, and on every resume, changeXiYiLanData re-reads all three cart arrays to refresh the
 * total and the count, and that count gates the order button.
 */
package com.teltenex.laundry.xiyilan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.MainActivity;
import com.teltenex.laundry.NoLog;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xiyilan extends Activity {
	/**
	 * Index of the page last reported by onPageSelected; it starts at 0 to match the pager's first
	 * page.
	 */
	private int currentItem = 0;
	private WindowManager wm;
	private TextView textView1, textView2, textView3, textView4,textView5;
	private ImageView cursor1, cursor2, cursor3, cursor4,cursor5;
	private ViewPager mViewPager;
	private List<View> mViews;
	private List<String> mItems;
	/**
	 * Scratch values that the row handlers fill just before building a cart entry; all rows share
	 * them, so they hold whatever the last render or tap wrote.
	 */
	String _jiage, _name, _isJingXi, _cid;
	private ListView mListView, mListView2, mListView3, mListView4,mListView5;
	/**
	 * Category lists filled by getList1 from the item "pid": 1 goes to szData, 2 to xzData, 3 to
	 * pzlData, 76 to xlData and 4 to qtData; each backs one pager page.
	 */
	List<Map<String, String>> szData, xzData, pzlData, xlData, qtData,scpData;
	/**
	 * 衣服数量
	 */
	int yiFuNumber,bagPriceNum;

	@Override
	public void onResume() {
		super.onResume();
		changeXiYiLanData();
	}

	/**
	 * Posts the category request; the reply must be a JSON array of objects carrying every key
	 * read below, or getString throws and the catch shows an error dialog, while items parsed
	 * before the failure stay in the lists.
	 */
	void getList1() {
		SharedPreferences sharedPref = getSharedPreferences("uname",
				Context.MODE_PRIVATE);
		String username = sharedPref.getString("uname", "");
		String url = getResources().getString(R.string.url_Clothes);
		RequestParams params = new RequestParams();
		// These ids are the same pid values that the success handler sorts on.
		params.put("action", "1,2,3,4,76");
		if (username != "")
			params.put("uname", username);
		// Found here because both callbacks hide it; it stays visible until one of them runs.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				progressBar.setVisibility(ProgressBar.GONE);
				try {
					String res = new String(responseBody);
					JSONArray data = new JSONArray(res);
					for (int i = 0; i < data.length(); i++) {
						JSONObject contentDetail = (JSONObject) (data.get(i));
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", contentDetail.getString("name"));
						map.put("alt", contentDetail.getString("alt"));
						map.put("card", contentDetail.getString("card"));
						map.put("cid", contentDetail.getString("cid"));
						map.put("discount", contentDetail.getString("discount"));
						// discount1 and discount2 are copied only for a logged-in user, and
						// MyBaseAdapter reads them only on its own logged-in branch.
						boolean login = isLogin();
						if (login) {
							map.put("discount1",
									contentDetail.getString("discount1"));
							map.put("discount2",
									contentDetail.getString("discount2"));
						}
						map.put("images", contentDetail.getString("images"));
						map.put("grade", contentDetail.getString("grade"));
						map.put("id", contentDetail.getString("id"));
						map.put("images", contentDetail.getString("images"));
						map.put("jprice1", contentDetail.getString("jprice1"));
						map.put("jprice2", contentDetail.getString("jprice2"));
						map.put("lid", contentDetail.getString("lid"));
						map.put("mx", contentDetail.getString("mx"));
						map.put("name", contentDetail.getString("name"));
						map.put("pid", contentDetail.getString("pid"));
						map.put("price", contentDetail.getString("price"));
						map.put("price1", contentDetail.getString("price1"));
						map.put("remark", contentDetail.getString("remark"));
						map.put("sort", contentDetail.getString("sort"));
						map.put("status", contentDetail.getString("status"));
						map.put("time", contentDetail.getString("time"));
						map.put("way", contentDetail.getString("way"));
						map.put("yt1", contentDetail.getString("yt1"));
						map.put("yt2", contentDetail.getString("yt2"));
						// Each object lands in at most one list; items whose pid matches none of
						// the five values are dropped.
						if (contentDetail.getString("pid").equals("1")) {
							szData.add(map);
						}
						if (contentDetail.getString("pid").equals("2")) {
							xzData.add(map);
						}
						if (contentDetail.getString("pid").equals("3")) {
							pzlData.add(map);
						}
						if (contentDetail.getString("pid").equals("76")) {
							xlData.add(map);
						}
						if (contentDetail.getString("pid").equals("4")) {
							qtData.add(map);
						}
					}
					// Pages are built only when every category has at least one item; otherwise
					// the progress bar is hidden and nothing else appears.
					if (!(szData.isEmpty() || xzData.isEmpty()
							|| pzlData.isEmpty() || xlData.isEmpty() || qtData
							.isEmpty())) {
						getListView();
						// An "andaixi" extra of "yes" opens the bag panel. Otherwise the "Item"
						// extra is parsed as a page index, so "2" selects the third page, and a
						// non-numeric value throws into the catch below.
						if(getIntent().getStringExtra("andaixi").equals("yes")){
							andaixi();
						}else{
						String itemText = getIntent().getStringExtra("Item");
						int i = Integer.valueOf(itemText);
						mViewPager.setCurrentItem(i);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessge("读取数据失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any network failure hides the spinner and reports the failure in a dialog.
				progressBar.setVisibility(ProgressBar.GONE);
				String res = responseBody == null ? "" : new String(responseBody);
				showMessge("网络连接失败");
			}
		});
	}

	private ProgressBar progressBar;

	public void showMessge(String message) {
		// A dialog with an empty title and no buttons, which the user dismisses by tapping outside
		// it or pressing back.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setMessage(message).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lists must exist before getList1, because its response handler adds to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiyilan);
		szData = new ArrayList<Map<String, String>>();
		xzData = new ArrayList<Map<String, String>>();
		pzlData = new ArrayList<Map<String, String>>();
		xlData = new ArrayList<Map<String, String>>();
		qtData = new ArrayList<Map<String, String>>();
		scpData = new ArrayList<Map<String, String>>();
		
		getIntent().getStringExtra("shechipin");
		getList1();
		// The box image opens MainActivity with the "fragid" extra set to "2".
		ImageView xiyilan_box=(ImageView)findViewById(R.id.xiyilan_box);
		xiyilan_box.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(Xiyilan.this, MainActivity.class);
				i.putExtra("fragid", "2");
				startActivity(i);
			}});
	}

	/**
	 * 初始化显示listview
	 */
	public void getListView() {
		// Builds one ListView per category in the order sz, xz, pzl, xl, qt, so page index i
		// matches textView(i+1) and cursor(i+1). It must run after the lists are filled, because
		// each adapter keeps a reference to its list.
		mViews = new ArrayList<View>();
		mItems = new ArrayList<String>();
		List<Map<String, String>> mItems = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "aaa");
			mItems.add(map);
		}
		wm = getWindowManager();
		this.textView1 = (TextView) findViewById(R.id.textView1);
		this.textView2 = (TextView) findViewById(R.id.textView2);
		this.textView3 = (TextView) findViewById(R.id.textView3);
		this.textView4 = (TextView) findViewById(R.id.textView4);
		this.textView5 = (TextView) findViewById(R.id.textView5);
		this.cursor1 = (ImageView) findViewById(R.id.cursor1);
		this.cursor2 = (ImageView) findViewById(R.id.cursor2);
		this.cursor3 = (ImageView) findViewById(R.id.cursor3);
		this.cursor4 = (ImageView) findViewById(R.id.cursor4);
		this.cursor5 = (ImageView) findViewById(R.id.cursor5);
		mListView = (ListView) getLayoutInflater().inflate(
				R.layout.list_xiyilan, null);
		mListView.setAdapter(new MyBaseAdapter(szData, Xiyilan.this));
		mViews.add(mListView);
		mListView2 = (ListView) getLayoutInflater().inflate(
				R.layout.list_xiyilan, null);
		mListView2.setAdapter(new MyBaseAdapter(xzData, Xiyilan.this));
		mViews.add(mListView2);
		mListView3 = (ListView) getLayoutInflater().inflate(
				R.layout.list_xiyilan, null);
		mListView3.setAdapter(new MyBaseAdapter(pzlData, Xiyilan.this));
		mViews.add(mListView3);
		mListView4 = (ListView) getLayoutInflater().inflate(
				R.layout.list_xiyilan, null);
		mListView4.setAdapter(new MyBaseAdapter(xlData, Xiyilan.this));
		mViews.add(mListView4);
		mListView5 = (ListView) getLayoutInflater().inflate(
				R.layout.list_xiyilan, null);
		mListView5.setAdapter(new MyBaseAdapter(qtData, Xiyilan.this));
		mViews.add(mListView5);

		// The bag panel starts hidden, so the price list is what shows first.
		findViewById(R.id.xiyioan_andaixiview).setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		FrameLayout Box = (FrameLayout) findViewById(R.id.Box);
		ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
		// Uses sizes that are already measured, so the result depends on layout having run. For
		// example, a 1000 px pager with a 120 px Box becomes 880 px tall.
		lp.height = mViewPager.getHeight() - Box.getHeight();
		lp.width = mViewPager.getWidth();
		mViewPager.setLayoutParams(lp);
		mViewPager.setAdapter(new MyViewPagerAdapter(mViews));

		// onPageSelected shows exactly one cursor, the one matching the new page index, hides the
		// other four and records the index.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					cursor1.setVisibility(View.VISIBLE);
					cursor2.setVisibility(View.INVISIBLE);
					cursor3.setVisibility(View.INVISIBLE);
					cursor4.setVisibility(View.INVISIBLE);
					cursor5.setVisibility(View.INVISIBLE);
					break;

				case 1:
					cursor1.setVisibility(View.INVISIBLE);
					cursor2.setVisibility(View.VISIBLE);
					cursor3.setVisibility(View.INVISIBLE);
					cursor4.setVisibility(View.INVISIBLE);
					cursor5.setVisibility(View.INVISIBLE);
					break;
				case 2:
					cursor1.setVisibility(View.INVISIBLE);
					cursor2.setVisibility(View.INVISIBLE);
					cursor3.setVisibility(View.VISIBLE);
					cursor4.setVisibility(View.INVISIBLE);
					cursor5.setVisibility(View.INVISIBLE);
					break;
				case 3:
					cursor1.setVisibility(View.INVISIBLE);
					cursor2.setVisibility(View.INVISIBLE);
					cursor3.setVisibility(View.INVISIBLE);
					cursor4.setVisibility(View.VISIBLE);
					cursor5.setVisibility(View.INVISIBLE);
					break;
				case 4:
					cursor1.setVisibility(View.INVISIBLE);
					cursor2.setVisibility(View.INVISIBLE);
					cursor3.setVisibility(View.INVISIBLE);
					cursor4.setVisibility(View.INVISIBLE);
					cursor5.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				currentItem = arg0;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Each tab label jumps straight to its page, and the page-change listener then moves the
		// cursor.
		this.textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mViewPager.setCurrentItem(0);
			}
		});
		this.textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					mViewPager.setCurrentItem(1);
			}
		});
		this.textView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					mViewPager.setCurrentItem(2);
			}
		});
		this.textView4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					mViewPager.setCurrentItem(3);
			}
		});
		this.textView5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					mViewPager.setCurrentItem(4);
			}
		});
		TextView ok = (TextView) findViewById(R.id.ok);
		// The order button first needs at least one cart entry, counting bag entries too. It then
		// opens NoLog when no user name is stored, and otherwise opens TiJiaoYiDan.
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPref = getSharedPreferences("uname",
						Context.MODE_PRIVATE);
				Editor ed = sharedPref.edit();
				String uname = sharedPref.getString("uname", "");
				if(yiFuNumber==0)
					showMessge("请选择衣物");
				else if (uname == "") {
					Intent i = new Intent(Xiyilan.this, NoLog.class);
					startActivity(i);
				} else {
					Intent i = new Intent(Xiyilan.this, TiJiaoYiDan.class);
					startActivity(i);
				}
			}
		});
		
		// The two header labels switch between the per-bag panel and the per-item price pages.
		TextView you = (TextView) findViewById(R.id.xiyilan_andaixi);
		you.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				andaixi();
			}
		});
		TextView zuo = (TextView) findViewById(R.id.xiyilan_anjianxi);
		zuo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				anjianxi();
			}
		});
		
	
	}
	/**
	 * Fetches the bag price from the first element of the reply's array and truncates it to an
	 * int. For example, "29.9" becomes 29 and is shown as "¥29". The value goes into bagPriceNum,
	 * which the bag plus and minus handlers use.
	 */
	public void getAnDaiXiPrice(){
		String url = getResources().getString(R.string.APIbagURL);
		HTTPHelper.post(url, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String res = new String(responseBody);
						try {
							JSONArray array = new JSONArray(res);
							JSONObject contentDetail = null;
							String p = array.getJSONObject(0).getString(
									"price");
							float f = Float.valueOf(p);
							int a = (int) f;
							TextView b = (TextView) findViewById(R.id.bagPrice);
							b.setText("¥" + a);											
							bagPriceNum=a;
						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures also hide the shared progress bar before showing the
							// dialog.
							progressBar.setVisibility(ProgressBar.GONE);
							showMessge("解析错误");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressBar.setVisibility(ProgressBar.GONE);
						String res = responseBody == null ? "" : new String(responseBody);
						showMessge("网络连接失败");
					}
				});
	}
	
	/**
	 * Styles the bag label as selected and sizes the bag panel to the pager's current size. It
	 * then hides the pager, requests the bag price and attaches the bag counter listeners, which
	 * replace any set by an earlier call.
	 */
	public void andaixi() {
		TextView you = (TextView) findViewById(R.id.xiyilan_andaixi);
		you.setBackgroundColor(Color.WHITE);
		you.setTextColor(Color.parseColor("#0073dd"));
		TextView zuo = (TextView) findViewById(R.id.xiyilan_anjianxi);
		zuo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.corner_xiyilan_title_zuo));
		zuo.setTextColor(Color.parseColor("#ffffff"));
		View anDaiXiView = findViewById(R.id.xiyioan_andaixiview);
		ViewGroup.LayoutParams lp = anDaiXiView.getLayoutParams();
		// Read before the pager is hidden, while it still has its laid-out size.
		lp.height = mViewPager.getHeight();
		lp.width = mViewPager.getWidth();
		anDaiXiView.setLayoutParams(lp);
		anDaiXiView.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.GONE);
		getAnDaiXiPrice();
		TextView DaiXiJia=(TextView)findViewById(R.id.xiyilanjia);
		DaiXiJia.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TextView xiyilanNumber = (TextView) findViewById(R.id.xiyilanNumber);
				String text = xiyilanNumber.getText().toString();
				// The counter text must parse as an int. Each tap adds one bag entry priced at
				// bagPriceNum, so a tap before the price reply arrives stores "0".
				int jia = Integer.valueOf(text);
				jia++;
				xiyilanNumber.setText("" + jia);
				String price=""+bagPriceNum;
				String name="bag";
				JSONObject obj = new JSONObject();
				try {
					obj.put("price", price);
					obj.put("name", name);
					// All bag entries share this fixed cid, so a later delete removes whichever
					// bag entry comes first.
					obj.put("cid", "999919");
					SaveClothesData(obj, "bag");
				} catch (JSONException e) {
					e.printStackTrace();
				}						
				changeXiYiLanData();
			}});
		TextView DaiXiJian=(TextView)findViewById(R.id.xiyilanjian);
		DaiXiJian.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TextView xiyilanNumber = (TextView) findViewById(R.id.xiyilanNumber);
				String text = xiyilanNumber.getText().toString();
				int jian = Integer.valueOf(text);
				// At 0 the minus tap does nothing, so no entry is removed and the total does not
				// change.
				if (jian > 0) {
					jian--;
					xiyilanNumber.setText("" + jian);
					String price=""+bagPriceNum;
					String name="bag";
					String cid="999919";
					JSONObject obj = new JSONObject();
					try {
						obj.put("price", price);
						obj.put("name", name);
						obj.put("cid", cid);
						DeleteClothesData(obj, "bag");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					changeXiYiLanData();
				}
			}});
	}

	/**
	 * Reverses andaixi's header styling and shows the pager again; the bag counter listeners stay
	 * attached.
	 */
	public void anjianxi() {
		TextView you = (TextView) findViewById(R.id.xiyilan_andaixi);
		TextView zuo = (TextView) findViewById(R.id.xiyilan_anjianxi);
		zuo.setBackgroundColor(Color.WHITE);
		zuo.setTextColor(Color.parseColor("#0073dd"));
		you.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.corner_xiyilan_title_you));
		you.setTextColor(Color.parseColor("#ffffff"));
		findViewById(R.id.xiyioan_andaixiview).setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Serves prebuilt page views. instantiateItem adds the view at a position and returns that
	 * same view as the key, so isViewFromObject can compare by identity. Returning POSITION_NONE
	 * makes notifyDataSetChanged rebuild every page.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		List<View> viewLists;

		@Override
		public int getCount() {
			return viewLists.size();
		}

		public MyViewPagerAdapter(List<View> lists) {
			this.viewLists = lists;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewLists.get(position));
			return viewLists.get(position);
		}
	}

	/**
	 * 验证是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Scans from the last char back; an empty string passes. "123" is true, while "-1", "1.5"
		// and "12a" are false. Character.isDigit also accepts non-ASCII digits.
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据上一个activity传过来的数据判断是否是精洗，默认是除臭
	 * 
	 * @return 是否是精洗 true yes
	 */
	public boolean isJingXi() {
		// Only the exact extra "no" selects normal washing; any other value selects the fine-wash
		// prices.
		if (getIntent().getStringExtra("jingxi").equals("no")) {
			return false;
		}
		return true;
	}

	/**
	 * 检查登陆状态 true已经登陆
	 * 
	 * @return 是否登陆
	 */
	public boolean isLogin() {
		// Login is judged solely by the stored "uname" value, the same test the order button and
		// getList1 apply.
		SharedPreferences sharedPref = getSharedPreferences("uname",
				Context.MODE_PRIVATE);
		Editor ed = sharedPref.edit();
		String uname = sharedPref.getString("uname", "");
		if (uname == "") {
			return false;
		}
		return true;
	}

	/**
	 * 保存用户添加的订单数据，转存到SharedPreferences
	 * 
	 * @param obj
	 *            订单数据
	 * @param jingxi
	 *            "yes"精洗，"no"普通，其他为按袋洗
	 */
	public void SaveClothesData(JSONObject obj, String jingxi) {
		// Each cart kind is one JSON array string under its own key. The method reads that string,
		// parses it, appends obj and writes it back, so quantity is the number of entries with the
		// same cid: two taps on a row store two identical objects.
		try {
			SharedPreferences sharedPref = getSharedPreferences("clothes",
					Context.MODE_PRIVATE);
			Editor ed = sharedPref.edit();
			String clothesOrJXclothes = "";
			String quDiff = "";
			if (jingxi.equals("yes")) {
				clothesOrJXclothes = sharedPref.getString("JXclothes", "");
				quDiff = "JXclothes";
			} else if (jingxi.equals("no")) {
				clothesOrJXclothes = sharedPref.getString("clothes", "");
				quDiff = "clothes";
			}else{
				clothesOrJXclothes = sharedPref.getString("bag", "");
				quDiff = "bag";
			}
			JSONArray data;
			// An empty string means nothing has been stored yet under this key.
			if (clothesOrJXclothes == "") {
				data = new JSONArray();
			} else {
				data = new JSONArray(clothesOrJXclothes);
				ed.remove(quDiff);
			}
			data.put(obj);
			ed.putString(quDiff, data.toString());
			// commit writes synchronously, so the changeXiYiLanData call that follows already
			// reads the new array.
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
			showMessge("读取数据失败");
		}
	}

	/**
	 * 从SharedPreferences中删除一条与cid相同的订单数据
	 * 
	 * @param obj
	 *            订单数据
	 * @param jingxi
	 *            "yes"精洗，"no"普通，其他为按袋洗
	 */
	@SuppressLint("NewApi")
	public void DeleteClothesData(JSONObject obj, String jingxi) {
		// Removes only the first entry whose cid equals obj's cid. When none matches, the array is
		// written back unchanged, and an empty or absent key is written back as "[]".
		try {
			SharedPreferences sharedPref = getSharedPreferences("clothes",
					Context.MODE_PRIVATE);
			Editor ed = sharedPref.edit();
			String clothesOrJXclothes = "";
			String quDiff = "";
			if (jingxi.equals("yes")) {
				clothesOrJXclothes = sharedPref.getString("JXclothes", "");
				quDiff = "JXclothes";
			} else if (jingxi.equals("no")) {
				clothesOrJXclothes = sharedPref.getString("clothes", "");
				quDiff = "clothes";
			}else{
				clothesOrJXclothes = sharedPref.getString("bag", "");
				quDiff = "bag";
			}
			JSONArray data;
			if (clothesOrJXclothes == "") {
				data = new JSONArray();
			} else {
				data = new JSONArray(clothesOrJXclothes);
			}
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = (JSONObject) data.get(i);
				// The match is on cid alone; price, name and isJingXi in obj are not compared.
				if (o.get("cid").equals(obj.get("cid"))) {
					data = remove(data, i);
					break;
				}
			}
			ed.remove(quDiff);
			ed.putString(quDiff, data.toString());
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
			showMessge("读取数据失败");
		}
	}

	/**
	 * 改变购物车金额
	 */
	public void changeXiYiLanData() {
		// Sums "price" over every entry in the three cart arrays and counts the entries. For
		// example, entries of 15 and 20.5 show "35.5", and 15 plus 20 shows "35". Every price must
		// parse as a float.
		TextView jiage = (TextView) findViewById(R.id.xiyilan_jiage);
		TextView num = (TextView) findViewById(R.id.num);
		SharedPreferences sharedPref = getSharedPreferences("clothes",
				Context.MODE_PRIVATE);
		String clothes = sharedPref.getString("clothes", "");
		String JXclothes = sharedPref.getString("JXclothes", "");
		String bag = sharedPref.getString("bag", "");
		try {
			JSONArray clothesA = new JSONArray();
			JSONArray JXclothesA = new JSONArray();
			JSONArray bagA = new JSONArray();
			float price = 0;
			if (!clothes.equals("")) {
				clothesA = new JSONArray(clothes);
				for (int i = 0; i < clothesA.length(); i++) {
					JSONObject contentDetail = (JSONObject) (clothesA.get(i));
					String s = contentDetail.getString("price");
					float f = Float.parseFloat(s);
					price += f;
				}
			}
			if (!JXclothes.equals("")) {
				JXclothesA = new JSONArray(JXclothes);
				for (int i = 0; i < JXclothesA.length(); i++) {
					JSONObject contentDetail = (JSONObject) (JXclothesA.get(i));
					String s = contentDetail.getString("price");
					float f = Float.parseFloat(s);
					price += f;
				}
			}
			if (!bag.equals("")) {
				bagA = new JSONArray(bag);
				for (int i = 0; i < bagA.length(); i++) {
					JSONObject contentDetail = (JSONObject) (bagA.get(i));
					String s = contentDetail.getString("price");
					float f = Float.parseFloat(s);
					price += f;
				}
			}
			yiFuNumber = clothesA.length() + JXclothesA.length()+bagA.length();
			// Whole totals are printed without decimals; other totals use one decimal place in the
			// default locale.
			if (price == (int) price) {
				jiage.setText("" + (int) price);
			} else {
				jiage.setText("" + String.format("%.1f", price));
			}
			num.setText("" + yiFuNumber);

		} catch (JSONException e1) {
			e1.printStackTrace();
			showMessge("数据错误！！");
		}
	}

	public JSONArray remove(JSONArray jsonArray, int pos) {
		// Copies every element except the one at pos into a new array. A negative pos gives an
		// empty array, and pos equal to the length copies everything. Elements that are not
		// JSONObjects are skipped after a printed trace.
		JSONArray mJsonArray = new JSONArray();
		if (pos < 0 || pos > jsonArray.length()) {
			return mJsonArray;
		}
		for (int i = 0; i < pos; i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = pos + 1; i < jsonArray.length(); i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonArray;
	}

	private class MyBaseAdapter extends BaseAdapter {
		/**
		 * Caches one inflated row per position and ignores the recycled convertView. Each row
		 * therefore keeps its own counter text and listeners, and once built it is returned as is,
		 * even if mData later changes.
		 */
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		private List<Map<String, String>> mData;
		private Context mContext;

		private MyBaseAdapter() {

		}

		public MyBaseAdapter(List<Map<String, String>> data, Context context) {
			this.mData = data;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is made on each call but is filled only when the row is first built.
			ViewHolder holder = new ViewHolder();
			if (lmap.get(position) == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_xiyilan_item, null);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.item);
				holder.xiyilanNumber = (TextView) convertView
						.findViewById(R.id.xiyilanNumber);
				holder.jiahao = (TextView) convertView
						.findViewById(R.id.jiahao);
				holder.btn_jia = (TextView) convertView
						.findViewById(R.id.xiyilanjia);
				holder.btn_jian = (TextView) convertView
						.findViewById(R.id.xiyilanjian);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.discount = (TextView) convertView
						.findViewById(R.id.discount);
				holder.yuanjia = (TextView) convertView
						.findViewById(R.id.yuanjia);
				holder.img = (ImageView) convertView.findViewById(R.id.imgg);

				lmap.put(position, convertView);
				convertView.setTag(holder);
				holder.linee = (TextView) convertView.findViewById(R.id.linee);
				holder.title.setText(mData.get(position).get("name"));
				String sInfoFormat = getResources()
						.getString(R.string.APIIMGURL);
				String url = sInfoFormat + mData.get(position).get("images");
				DisplayMetrics dm = new DisplayMetrics();
				// The thumbnail is a square a sixth of the screen width, center-cropped; a 1080 px
				// wide screen gives 180 by 180.
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				Picasso.with(mContext).load(url).resize(width / 6, width / 6)
						.centerCrop().into(holder.img);
				holder.jiahao.setTag(position);
				holder.btn_jia.setTag(position);
				holder.btn_jian.setTag(position);
				boolean login = isLogin();
				// Fine-wash mode treats jprice1 as the original price and jprice2 as the charged
				// price. Normal mode uses price and price1 in the same roles. Both original-price
				// labels show the truncated original.
				if (isJingXi()) {
					holder.yuanjia.setText("原价￥"
							+ String.valueOf((int) Float.parseFloat(mData.get(
									position).get("jprice1"))));
					holder.linee.setText("原价￥"
							+ String.valueOf((int) Float.parseFloat(mData.get(
									position).get("jprice1"))));
					float t = Float.parseFloat(mData.get(position).get(
							"jprice2"));
					if (((int) t) == t) {
						holder.price.setText("￥" + (int) t);
					} else {
						holder.price.setText("￥" + String.format("%.1f", t));
					}
					float discount;
					// Logged-out users see the ratio of the two prices. For example, jprice1 40
					// and jprice2 30 give 0.75, shown as "7.5折". Logged-in users see the server's
					// discount2 instead.
					if (!login) {
						float price1 = Float.parseFloat(mData.get(position)
								.get("jprice1"));
						float price2 = Float.parseFloat(mData.get(position)
								.get("jprice2"));
						discount = price2 / price1;
					} else {
						discount = Float.parseFloat(mData.get(position).get(
								"discount2"));
					}
					// Whole tenths drop the decimal, so 0.8 shows "8折" and 0.85 shows "8.5折".
					if (discount * 10 - (int) (discount * 10) == 0) {
						holder.discount.setText(String.format("%.0f",
								discount * 10) + "折");
					} else {
						holder.discount.setText(String.format("%.1f",
								discount * 10) + "折");
					}
					// These only seed the shared fields; the plus and minus handlers overwrite
					// them before building a cart entry.
					_jiage = String.valueOf(t);
					_name = mData.get(position).get("name");
					_isJingXi = "yes";
					_cid = mData.get(position).get("cid");
				} else {
					holder.yuanjia.setText("原价￥"
							+ String.valueOf((int) Float.parseFloat(mData.get(
									position).get("price"))));
					holder.linee.setText("原价￥"
							+ String.valueOf((int) Float.parseFloat(mData.get(
									position).get("price"))));
					float t = Float.parseFloat(mData.get(position).get(
							"price1"));
					if (((int) t) == t) {
						holder.price.setText("￥" + (int) t);
					} else {
						holder.price.setText("￥" + String.format("%.1f", t));
					}
					// Same scheme as the fine-wash branch, using price and price1, with discount1
					// when logged in.
					float discount;
					if (!login) {
						float price = Float.parseFloat(mData.get(position)
								.get("price"));
						float price1 = Float.parseFloat(mData.get(position)
								.get("price1"));
						discount = price1 / price;
					} else {
						discount = Float.parseFloat(mData.get(position).get(
								"discount1"));
					}
					if (discount * 10 - (int) (discount * 10) == 0) {
						holder.discount.setText(String.format("%.0f",
								discount * 10) + "折");
					} else {
						holder.discount.setText(String.format("%.1f",
								discount * 10) + "折");
					}
				}
				// A ratio of exactly 1 gives "10折", which is replaced by the full-price label.
				if (holder.discount.getText().equals("10折")) {
					holder.discount.setText("全价");
				}
				// The anonymous listeners need a final reference to this row to find its sibling
				// views.
				final View convertViewRef = convertView;
				// The single plus label hides itself and reveals the plus-and-minus group for this
				// row.
				holder.jiahao.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						v.setVisibility(View.GONE);
						LinearLayout jiajian = (LinearLayout) convertViewRef
								.findViewById(R.id.jiajian);
						jiajian.setVisibility(View.VISIBLE);
					}
				});
				holder.btn_jia.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row counter goes up by one and one cart entry is added, priced at
						// what the row shows: jprice2 in fine-wash mode, price1 otherwise.
						String text = holder.xiyilanNumber.getText()
								.toString();
						int jia = Integer.valueOf(text);
						jia++;
						holder.xiyilanNumber.setText("" + jia);
						TextView num = (TextView) findViewById(R.id.num);

						if (isJingXi()) {
							_jiage = mData.get(position).get("jprice2");
							_name = mData.get(position).get("name");
							_isJingXi = "yes";
							_cid = mData.get(position).get("cid");
							JSONObject obj = new JSONObject();
							try {
								obj.put("price", _jiage);
								obj.put("name", _name);
								obj.put("isJingXi", _isJingXi);
								obj.put("cid", _cid);
								SaveClothesData(obj, "yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							_jiage = mData.get(position).get("price1");
							_name = mData.get(position).get("name");
							_isJingXi = "no";
							_cid = mData.get(position).get("cid");
							JSONObject obj = new JSONObject();
							try {
								obj.put("price", _jiage);
								obj.put("name", _name);
								obj.put("isJingXi", _isJingXi);
								obj.put("cid", _cid);
								SaveClothesData(obj, "no");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						changeXiYiLanData();
					}
				});
				holder.btn_jian.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The counter never goes below 0. The text read before the change decides
						// whether a cart entry is removed.
						String text = holder.xiyilanNumber.getText()
								.toString();
						int jian = Integer.valueOf(text);
						if (jian > 0) {
							jian--;
							holder.xiyilanNumber.setText("" + jian);
						}
						// Reaching 0 collapses the row back to the single plus label.
						if (jian == 0) {
							TextView jiahao = (TextView) convertViewRef
									.findViewById(R.id.jiahao);
							LinearLayout jiajian = (LinearLayout) convertViewRef
									.findViewById(R.id.jiajian);
							jiajian.setVisibility(View.GONE);
							jiahao.setVisibility(View.VISIBLE);
						}
						// A count already at zero has no piece of its own in the cart to remove.
						if (text.equals("0")) {
							return;
						}
						// The entry built here is matched only by cid, so any fine-wash or normal
						// entry of this item may be the one removed.
						if (isJingXi()) {
							_jiage = mData.get(position).get("jprice2");
							_name = mData.get(position).get("name");
							_isJingXi = "yes";
							_cid = mData.get(position).get("cid");
							JSONObject obj = new JSONObject();
							try {
								obj.put("price", _jiage);
								obj.put("name", _name);
								obj.put("isJingXi", _isJingXi);
								obj.put("cid", _cid);
								DeleteClothesData(obj, "yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							_jiage = mData.get(position).get("price1");
							_name = mData.get(position).get("name");
							_isJingXi = "no";
							_cid = mData.get(position).get("cid");
							JSONObject obj = new JSONObject();
							try {
								obj.put("price", _jiage);
								obj.put("name", _name);
								obj.put("isJingXi", _isJingXi);
								obj.put("cid", _cid);
								DeleteClothesData(obj, "no");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						changeXiYiLanData();
					}
				});

			} else {
				// A cached row is returned unchanged, and the convertView passed in is not used.
				convertView = lmap.get(position);
				ViewHolder holder1 = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Holds the row's views; textView1 is the view with id "item" and is not filled elsewhere
		 * in this adapter.
		 */
		public final class ViewHolder {
			public TextView textView1, jiahao;
			public TextView xiyilanNumber, btn_jia, btn_jian;
			public TextView title, price, discount, yuanjia, linee;
			public ImageView img;
		}
	}
}
