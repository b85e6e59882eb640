/*
 * Shows the payment state of order oid and runs the payment the user selects. onResume fetches
 * paymentInfo every time the screen comes back, and requestFinished routes every reply by tag: 100
 * order info, 200 balance result, 300 web-page URL, 400 WeChat payment fields, 500 cash result.
 * While order_status is 0 the list shows payment options through OrderPaymentAdapter; item clicks
 * change paytype and rebuild the adapter, and toPay sends the request that matches paytype. Tags
 * 200 and 500 call onResume again, so the refreshed status can switch the screen to the completion
 * layout.
 */
package com.teltenex.laundry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltenex.laundry.adapter.OrderPaymentAdapter;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentActivity extends CommonActivity{
	/**
	 * The same id creates and registers the API and fills PayReq.appId, so all three stay in step.
	 */
	private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
	
	private TextView titleTextView;
	private ListView list1;
	private ProgressBar progressBar;
	private RelativeLayout layout_complete;
	
	private String oid;
	/**
	 * Picks the complete button's label and whether it also switches the main tabs to the index
	 * before finishing.
	 */
	private boolean fromHistory;
	/**
	 * order_status from the last paymentInfo reply: 0 shows payment options, any other value shows
	 * the completion layout.
	 */
	private int status;
	/**
	 * Selects the toPay branch: 0 balance, 1 web page, 2 WeChat, 3 cash. It starts at 1 and is
	 * forced to 0 when the order total is not positive.
	 */
	private int paytype = 1;
	/**
	 * Holds the four amount strings from tag 100 that OrderPaymentAdapter displays.
	 */
	private Map<String, String> totalMap = new HashMap<String, String>();
	
	private IWXAPI api;
	
	/**
	 * Filled from the tag 400 reply and read by runnable, so they must be set before its thread
	 * starts.
	 */
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String packageValue;
	private String sign;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.order_payment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);//标题
		
		api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID, true);
		api.registerApp(WEIXIN_APPID);
		
		// Requires the launching intent to carry extras; without them getExtras() returns null and
		// this line throws.
		oid = getIntent().getExtras().getString("oid");
		fromHistory = getIntent().getExtras().getBoolean("fromHistory");//是否来自历史订单支付 true 是 false 否
		
		titleTextView = (TextView)findViewById(R.id.title);//标题
		
		showBackButton();
		
		layout_complete = (RelativeLayout)findViewById(R.id.layout_complete);
		
		Button button_complete = (Button)findViewById(R.id.button_complete);
		if(fromHistory){
			button_complete.setText("返回");
		}else{
			button_complete.setText("返回首页");
		}
		button_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!fromHistory){
					// The application object must be Global, or this cast throws
					// ClassCastException.
					Global global = (Global)getApplicationContext();//调用自定义Global类 
					global.getMaintabs().turnToIndex();
				}
				finish();
			}
		});
		
		list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on the first start too, and again after returning from the web payment page, so the
		// order status is always refreshed.
		HTTPUtils.get("paymentInfo&oid="+oid+"&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				requestFinished(response,100);				
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				progressBar.setVisibility(View.GONE);
				showToast("网络连接失败");
				super.onFailure(arg0, arg1);
			}
		});
	}
	
	public void toPay(){
		showLoading("正在加载...");
		
		if(paytype == 0){//余额支付
			HTTPUtils.get("toPayRecharge&oid="+oid+"&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
				@Override
				public void onSuccess(String response) {
					hideLoading();
					requestFinished(response,200);				
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(arg0, arg1);
				}
			});
		}else if(paytype == 1){//网页支付//支付宝
			HTTPUtils.get("toPayWeb&oid="+oid+"&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
				@Override
				public void onSuccess(String response) {
					hideLoading();
					requestFinished(response,300);
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(arg0, arg1);
				}
			});
		}else if(paytype == 2){//微信支付
			HTTPUtils.get("toPayWeixin&oid="+oid+"&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
				@Override
				public void onSuccess(String response) {
					hideLoading();
					requestFinished(response,400);
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(arg0, arg1);
				}
			});
		}else if(paytype == 3){//现金支付
			HTTPUtils.get("toPayCash&oid="+oid+"&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
				@Override
				public void onSuccess(String response) {
					hideLoading();
					requestFinished(response,500);
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					hideLoading();
					showToast("网络连接失败");
					super.onFailure(arg0, arg1);
				}
			});
		}
	}
	
	//微信支付调用
	Runnable runnable=new Runnable() {
        // Builds the payment request from the fields stored by requestFinished and hands it to the
        // API.
        @Override
        public void run() {
            PayReq request = new PayReq();
            request.appId = WEIXIN_APPID;
            request.partnerId = partnerid;
            request.prepayId= prepayid;
            request.nonceStr= noncestr;
            request.timeStamp= timestamp;
            request.packageValue=packageValue;
            request.sign= sign;
            api.sendReq(request);
        }
  };  
	
	private void requestFinished(String response,int tag) {
		try {
			JSONObject jsonData = new JSONObject(response);
			// Error statuses are checked before the tag, so "logout" and "false" replies are
			// handled the same for every request.
			if(jsonData.getString("status").equals("logout")){
				showLogin();
			}else if(jsonData.getString("status").equals("false")){
				showDialog(jsonData.getString("content"));
			}else if(tag == 100){//订单信息
				status = jsonData.getInt("order_status");
				if(status == 0){
					titleTextView.setText("支付方式");
					list1.setVisibility(View.VISIBLE);
					layout_complete.setVisibility(View.GONE);
					
					totalMap.put("discount", jsonData.getString("order_discount"));
					totalMap.put("total_show", jsonData.getString("order_total_show"));
					totalMap.put("balance", jsonData.getString("order_balance"));
					totalMap.put("total", jsonData.getString("order_total"));
					
					// Compared as BigDecimal: "0.00" gives compareTo 0, so paytype becomes 0,
					// while "12.50" leaves it unchanged. A non-numeric total makes the constructor
					// throw NumberFormatException.
					BigDecimal total = new BigDecimal(totalMap.get("total"));
					if(total.compareTo(new BigDecimal("0")) <= 0){
						paytype = 0;
					}
					
					OrderPaymentAdapter adapter = new OrderPaymentAdapter(this,totalMap,paytype,fromHistory);
					list1.setAdapter(adapter);
					
					list1.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> l, View v, int position, long id) {
							// The row's tag must be a String set by the adapter; only the four
							// paytype tags react.
							String tag = (String)v.getTag();
							if(tag.equals("paytype1") || tag.equals("paytype2") || tag.equals("paytype3") || tag.equals("paytype4")){
								// paytype1 to paytype3 overwrite this value with 1 to 3; for
								// paytype4 it stays at position - 2, for example position 2 gives
								// 0.
								paytype = position - 2;
								if(tag.equals("paytype1")){
									paytype = 1;
								}else if(tag.equals("paytype2")){
									paytype = 2;
								}else if(tag.equals("paytype3")){
									paytype = 3;
								}
								
								// A fresh adapter redraws the rows with the new selection.
								OrderPaymentAdapter adapter = new OrderPaymentAdapter(OrderPaymentActivity.this,totalMap,paytype,fromHistory);
								list1.setAdapter(adapter);
							}
						}
					});
				}else{
					titleTextView.setText("提交成功");
					list1.setVisibility(View.GONE);
					layout_complete.setVisibility(View.VISIBLE);
				}
			}else if(tag == 200){//返回结果
				// Reloading payment info lets a paid order switch to the completion layout.
				onResume();
			}else if(tag==300){//网页页面
				Intent intent = new Intent(OrderPaymentActivity.this, OrderPaymentWebActivity.class);//要转向的Activity
				intent.putExtra("url", jsonData.getString("url"));
				// Type 1 makes the web screen use its payment title.
				intent.putExtra("type", 1);
				startActivity(intent);	
			}else if(tag == 400){//微信支付
				// Each failed check returns before the payment fields are read, so no request is
				// sent.
				if(!api.isWXAppInstalled()){
					showToast("该功能需要安装微信");
					return;
				}else if(!api.isWXAppSupportAPI()){
					showToast("您的微信版本不支持支付功能，请升级微信。");
					return;
				}else if(api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT){
					showToast("您的微信版本不支持支付功能，请升级微信。");
					return;
				}
				partnerid = jsonData.getString("partnerid");
				prepayid = jsonData.getString("prepayid");
				noncestr = jsonData.getString("noncestr");
				timestamp = jsonData.getString("timestamp");
				packageValue = jsonData.getString("package");
				sign = jsonData.getString("sign");
				
				new Thread(runnable).start();
			}else if(tag == 500){//返回结果
				onResume();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
