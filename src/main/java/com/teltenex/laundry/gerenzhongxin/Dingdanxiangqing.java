/*
 * Shows one order's details, fetched from the server using the order id passed in the launching
 * Intent. onCreate stores that id and wires the tracking link. onResume calls APIYDxqURL, which
 * posts the saved user name and the id, then fills the header views, the QR image and the cost
 * breakdown from the JSON reply, and builds the item rows through setList. The pay and cancel
 * buttons are shown and wired only for one status_name literal with a total_all other than "0.00".
 * Pay goes through pushPay to OPay or Pay; cancel goes through quxiaoYD, which closes the screen
 * on success.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.xiyilan.OPay;
import com.teltenex.laundry.xiyilan.Pay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dingdanxiangqing extends ListActivity{

	/**
	 * Keys and row view ids pair by position for SimpleAdapter: "title" fills xiangqing_title and
	 * "number" fills xiangqing_number, so both arrays must keep the same order and length.
	 */
	String from[] = { "title","number", };
	int to[] = { R.id.xiangqing_title,R.id.xiangqing_number, };
	/**
	 * Both are replaced on every setList call; after it, map refers only to the last row added.
	 */
	ArrayList<HashMap<String, String>> list = null;
	HashMap<String, String> map = null;
	/**
	 * Order id read from the "oid" extra in onCreate. It is sent as "id" in the detail request and
	 * passed on as "OID" to the tracking screen; getStringExtra gives null if the extra is absent.
	 */
	String oid = "";
	@Override
	public void onResume()
	{
		super.onResume();
		// onResume runs after onCreate, so oid is already set, and it runs again on every return
		// to this screen, which re-fetches the order and redraws it.
		APIYDxqURL();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdanxiangqin);
		Intent intent = getIntent();
		oid = intent.getStringExtra("oid"); 
		
		final TextView wuliugenzong = (TextView) findViewById(R.id.wuliugenzong);
		wuliugenzong.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Dingdanxiangqing.this, Wuliugenzong.class);
				// The tracking screen is given the key in upper case, unlike the lower-case key
				// this screen reads.
				intent.putExtra("OID", oid);  
				startActivity(intent);
			}
		});
	}
	/**
	 * Builds one row per index, pairing zw[i] as title with bd[i] as amount, so bd must be at
	 * least as long as zw or the loop throws ArrayIndexOutOfBoundsException. For example, zw of
	 * length 2 and bd of length 2 give two rows.
	 */
	public void setList(String zw[],String bd[])
	{
		list = new ArrayList<HashMap<String, String>>();  
		for(int i = 0; i < zw.length; i++){      
			map = new HashMap<String, String>();      
			map.put("title", zw[i]);      
			map.put("number", bd[i]);      
			list.add(map);   
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,R.layout.list_grzx_dingdanxiangqing, from, to);  		
		ListView lv = getListView();
		// Disabling the list makes its rows ignore taps.
		lv.setEnabled(false);					
		setListAdapter(adapter);
		// This must come after setListAdapter, because the height pass reads the adapter back from
		// the list view.
		setListViewHeightBasedOnChildren(lv);
	}
	/**
	 * cc_time is a count of seconds as decimal text; multiplying by 1000 gives milliseconds for
	 * Date, formatted in the device's default time zone. For example, "60" becomes 1970.01.01
	 * 00:01 in a UTC zone. Non-numeric text throws NumberFormatException.
	 */
	public static String getStrTime (String cc_time){
		
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy.MM.dd HH:mm");//这个是你要转成后的时间的格式   
		String re_StrTime = sdf.format(new Date(Long.valueOf(cc_time) * 1000));//秒转换为毫秒
		return re_StrTime;
	}
	/**
	 * Same seconds-to-milliseconds conversion as getStrTime, but the result is only hour and
	 * minute with a leading space, e.g. "60" gives " 00:01" in UTC.
	 */
	public static String getSHOTTime (String cc_time){
		
		SimpleDateFormat sdf= new SimpleDateFormat(" HH:mm");//这个是你要转成后的时间的格式   
		String re_StrTime = sdf.format(new Date(Long.valueOf(cc_time) * 1000));//秒转换为毫秒
		return re_StrTime;
	}
	public void APIYDxqURL()
	{	
		// Uses the user name saved under "uname"; if none is saved, an empty name is sent.
		SharedPreferences mySharedPreferences = getSharedPreferences("uname",
				MODE_PRIVATE);
		String username = mySharedPreferences.getString("uname", "");
		String url =getResources().getString(R.string.APIYDxqURL);
		RequestParams params = new RequestParams();
		params.put("uname", username);	
		params.put("id", oid);	
		HTTPHelper.post(url,params,  new AsyncHttpResponseHandler(){  
			
			@Override  
			public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
				String res = new String(arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(res);
					
					// The bottom bar is hidden on each reload and shown again only when both
					// checks below pass, so a paid or zero-total order never keeps stale buttons.
					findViewById(R.id.bottom).setVisibility(View.GONE);
					if(obj.getString("status_name").equals("待付款"))  
					{						
						// This is a text comparison: only the exact string "0.00" hides the
						// buttons; "0" or "0.0" would still show them.
						if(!obj.getString("total_all").equals("0.00")){
							FrameLayout t = (FrameLayout) findViewById(R.id.bottom);
							t.setVisibility(View.VISIBLE);
							TextView qxdd = (TextView) Dingdanxiangqing.this.findViewById(R.id.qxdd);
							// The offsets are set from the laid-out place, so every reload puts the
							// buttons in the same spot. The 150 is raw pixels, not density-scaled.
							qxdd.setTranslationX(-150);
							TextView pay = (TextView) Dingdanxiangqing.this.findViewById(R.id.payBtn);
							pay.setTranslationX(150);
							// These are copied into finals for the click handlers. The local oid
							// is the server's id and shadows the field for the code below.
							final String money = (String) obj.get("total");     
							final String source = (String) obj.get("source");
							final String oid = (String) obj.get("id");
							final String order_sstate = (String) obj.get("order_sstate");
							pay.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View arg0)  {
									// Sources "3", "4" and "5" with order_sstate "1" open OPay;
									// every other combination opens Pay. For example, source "4"
									// with order_sstate "2" goes to Pay.
									if(source.equals("3") || source.equals("4") || source.equals("5"))
									{
										if(order_sstate.equals("1"))
											pushPay(money, oid, true);
										else
											pushPay(money, oid, false);
									}
									else
									{
										pushPay(money, oid, false);
									}
								}
							});
							qxdd.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									quxiaoYD(oid);
								}					
							});
						}
					}
					
					ImageView img = (ImageView) findViewById(R.id.erweima);  
					String sInfoFormat = getResources().getString(R.string.APIerWeimaURL);  
					// The image address is the configured prefix plus the order id plus ".png",
					// e.g. prefix + "123" + ".png".
					String url = sInfoFormat + obj.getString("id") + ".png";  
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;       
					// The QR image is a square a sixth of the screen width; on a 1080-pixel-wide
					// screen that is 180 by 180 pixels, center-cropped.
					Picasso.with(Dingdanxiangqing.this).load(url).resize(width/6, width/6).centerCrop().into(img);  
					
					TextView dingdanhao = (TextView) findViewById(R.id.wfz_dingdanhao);
					dingdanhao.setText("订单号："+obj.getString("id"));
					
					TextView dingdanjine = (TextView) findViewById(R.id.dingdanjine);
					dingdanjine.setText("订单金额：￥"+obj.getString("total_all"));
					
					TextView takeTime = (TextView) findViewById(R.id.takeTime);
					takeTime.setText("下单时间："+getStrTime(obj.getString("time")));
					
					TextView yidanzhuangtai= (TextView) findViewById(R.id.yidanzhuangtai);
					yidanzhuangtai.setText("衣单状态："+obj.getString("stateName"));
					
					TextView fukuanzhuangtai= (TextView) findViewById(R.id.fukuanzhuangtai);
					fukuanzhuangtai.setText(""+obj.getString("status_name"));
					
					TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
					phoneNum.setText("联系人手机号："+obj.getString("tel"));
					TextView address = (TextView) findViewById(R.id.address);
					address.setText("取送地址："+obj.getString("address"));
					
					
					
					TextView xiangqing_number= (TextView) findViewById(R.id.xiangqing_number);
					xiangqing_number.setText("￥"+obj.getString("total_all"));
					TextView yunfei= (TextView) findViewById(R.id.yunfei);
					yunfei.setText("￥"+obj.getString("yf"));
					TextView youhuiquan = (TextView) findViewById(R.id.youhuiquan);
					youhuiquan.setText("-￥"+obj.getString("coupon_cost"));
					TextView lipinka = (TextView) findViewById(R.id.lipinka);
					lipinka.setText("-￥"+obj.getString("card_cost"));
					TextView jfdk= (TextView) findViewById(R.id.jfdk);
					jfdk.setText("-￥"+obj.getString("jf_cost"));
					TextView yedk = (TextView) findViewById(R.id.yuedikou);
					yedk.setText("-￥"+obj.getString("yue"));
					TextView shifujine = (TextView) findViewById(R.id.shifujine);
					shifujine.setText("￥"+obj.getString("total"));
					
					// The item list and the per-bag entry arrive as JSON text inside string
					// fields, so each is parsed a second time below.
					String list = obj.getString("list");  
					String andai = obj.getString("andai");   
					
					JSONArray arr = new JSONArray();
					JSONObject obja = new JSONObject();
					
					// Text of three characters or fewer, such as "[]" with length 2, leaves arr
					// empty, so no item rows are built.
					if(list.length() > 3){   
						arr = new JSONArray(list);
					}           
					// getString on a JSON null yields the text "null", which leaves obja empty and
					// skips the per-bag row.
					if(!andai.equals("null")){  
						obja = new JSONObject(andai);
					}      
					
					//name title xd price number count    
					List<String> titleData = new ArrayList();  
					List<String> numberData = new ArrayList();  
					
					for (int i = 0; i < arr.length(); i++)  
				    {  
				        JSONObject objj = arr.getJSONObject(i);
				        // These reads have no effect on the result except that a missing count or
				        // price throws JSONException and lands in the parse-error dialog.
				        objj.get("count");   
				        objj.get("price");    
				        String num = objj.get("count") + "件 ";  
				        String vmoney = " ￥" + objj.get("price");  
				        String name = "";   
				        // equals on the raw value matches only a String "2" or "1"; a numeric xd,
				        // or any other value, leaves name empty, but the row is still added with
				        // its count and price.
				        if(objj.get("xd").equals("2")){
				        	name = ((String) objj.get("name") + "（精洗）");  
				        }
				        else
				        {
				        	if(objj.get("xd").equals("1")){
					        	name = ((String) objj.get("name") + "（普洗）");  
					        }
				        }
				        titleData.add(name);  
				        numberData.add(num + vmoney);      
				    } 
					
					// obja.length() counts keys, so the per-bag row appears only when that object
					// has more than three keys.
					if(obja.length() > 3){  
						titleData.add("按袋洗");
						String num = obja.get("count") + "袋 ";  
						String vmoney = " ￥" + obja.get("price");  
						numberData.add(num + vmoney);
					}
					
					// Each loop pass and the per-bag branch add to both lists together, so these
					// arrays always have equal lengths, as setList needs.
					String arr3[] = titleData.toArray(new String[titleData.size()]);            
					String arr4[] = numberData.toArray(new String[numberData.size()]); 
					
					setList(arr3,arr4);
					
				} catch (JSONException e) {
					// Only JSON errors reach here; views already filled before the failing field
					// keep their new values.
					e.printStackTrace();
					showMessge("解析错误");
				}
			}                     
			@Override 
			public void onFailure(   
					int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
				showMessge("网络连接失败");  
		}});
		
	}
	
	/**
	 * b chooses OPay when true and Pay when false; both receive the id under "OID" and the amount
	 * under "money".
	 */
	public void pushPay(String money, String id, boolean b)
	{
		if(b == true)
		{
			Intent intent = new Intent(this, OPay.class);
			intent.putExtra("OID", id);  
			intent.putExtra("money", money);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, Pay.class);
			intent.putExtra("OID", id);  
			intent.putExtra("money", money);
			startActivity(intent);
		}
	}
	/**
	 * Posts the user name and the order id as "order_code" to the cancel endpoint.
	 */
	public void quxiaoYD(String oid)
	{	
		SharedPreferences mySharedPreferences = getSharedPreferences("uname",
				MODE_PRIVATE);
		String username = mySharedPreferences.getString("uname", "");
		String url =getResources().getString(R.string.APIQuXiaoDingDanURL);
		RequestParams params = new RequestParams();
		params.put("uname", username);	
		params.put("order_code", oid);	
		HTTPHelper.post(url,params,  new AsyncHttpResponseHandler(){  
			
			@Override  
			public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
				// Any success callback closes the screen; the reply body is not read.
				finish();
			}                     
			@Override 
			public void onFailure(   
					int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
				showMessge("网络连接失败");  
		}});
		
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
	/**
	 * Sums each row's measured height plus one divider between each pair of rows, then fixes the
	 * list to that height. For example, 3 rows of 60 pixels with 2-pixel dividers give 180 + 2 × 2
	 * = 184 pixels.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {// 动态计算listView的高度
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			final int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports the size it
				// asks for rather than one fitted to the list's width.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}
}
