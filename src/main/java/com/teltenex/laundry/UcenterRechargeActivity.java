/*
 * Lets a user top up an account balance: it shows a recharge list, takes the chosen amount back
 * from UcenterRechargeSelectActivity, and sends it to the server by one of two payment routes.
 * onActivityResult fills rechargeID, rechargeTotal and rechargeDiscount, the list clicks set
 * rechargeType, and toRecharge reads all of them. Route 1 opens a web payment page from a URL in
 * the server reply. Route 2 copies the server's signed fields into this object and hands them to
 * the WeChat SDK on a worker thread.
 */
package com.teltenex.laundry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltenex.laundry.adapter.UcenterRechargeAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterRechargeActivity extends CommonActivity {
	private ListView list1;
	public String phone;
	private IWXAPI api;
	/**
	 * Payment route: 1 is the web page flow and 2 is the WeChat app flow; toRecharge does nothing
	 * for any other value.
	 */
	public int rechargeType = 1;
	
	/**
	 * Stays "0" until a row is picked in the amount screen; toRecharge treats "0" as no amount
	 * chosen and only shows a prompt.
	 */
	public String rechargeID = "0";
	public String rechargeTotal = "";
	public int rechargeDiscount = 0;
	
	/**
	 * Filled from the server reply in the route 2 success branch and read by runnable, so they
	 * must all be set before that thread starts.
	 */
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String packageValue;
	private String sign;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		// The same IWXAPI instance serves the install and version checks and sending the pay
		// request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
		
		Intent intent = getIntent();
		// Assumes the starting intent carries extras; without them getExtras returns null and this
		// line throws.
		phone = intent.getExtras().getString("phone");
		showTitle("账户充值");
		showBackButton();
		
		list1 = (ListView) findViewById(R.id.list1);
		list1.setDividerHeight(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter and listener are set on every resume, which is also how the row clicks
		// below rebuild the list after changing rechargeType.
		UcenterRechargeAdapter adapter = new UcenterRechargeAdapter(this);
		list1.setAdapter(adapter);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
				// Row positions are fixed: 3 opens the amount picker with request code 1, and 5
				// and 6 choose the payment route.
				if(position == 3){
					Intent intent = new Intent(UcenterRechargeActivity.this, UcenterRechargeSelectActivity.class);
					startActivityForResult(intent, 1);
				} else if(position == 5){
					rechargeType = 1;
					// Calling onResume directly rebuilds the adapter so the list is redrawn with
					// the new type without leaving the screen.
					onResume();
				} else if(position == 6){
					rechargeType = 2;
					onResume();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous selection, or the initial "0", unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				rechargeID = data.getExtras().getString("id");
				rechargeTotal = data.getExtras().getString("total");
				rechargeDiscount = data.getExtras().getInt("discount");
			}
		}
	}
	
	public void toRecharge() {
		// Example: rechargeID "12" with type 2 requests toRechargeWeixin&id=12 followed by the
		// device id.
		if(!rechargeID.equals("0")){
			showLoading("正在提交...");
			if(rechargeType == 1){
				HTTPUtils.get("toRechargeWeb&id=" + rechargeID + "&device_id=" + getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
					@Override
				    public void onSuccess(String response) {
						hideLoading();
		                try {
							JSONObject jsonData = new JSONObject(response);
							// A status of "logout" sends the user to log in, "false" shows the
							// server's content message, and any other status counts as success.
							if(jsonData.getString("status").equals("logout")){
								showLogin();
							}else if(jsonData.getString("status").equals("false")){
								showDialog(jsonData.getString("content"));
							}else{
								Intent intent = new Intent(UcenterRechargeActivity.this, OrderPaymentWebActivity.class);
								intent.putExtra("url", jsonData.getString("url"));
								intent.putExtra("type", 2);
								startActivity(intent);
								// The screen closes after launching the payment page, so going
								// back does not return here.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						showToast("网络连接失败");
						super.onFailure(error, content);
					}
				});
			}else if(rechargeType == 2){
				HTTPUtils.get("toRechargeWeixin&id=" + rechargeID + "&device_id=" + getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
					@Override
				    public void onSuccess(String response) {
						hideLoading();
		                try {
							JSONObject jsonData = new JSONObject(response);
							if(jsonData.getString("status").equals("logout")){
								showLogin();
							}else if(jsonData.getString("status").equals("false")){
								showDialog(jsonData.getString("content"));
							}else{
								// Installation and API support are checked before any field is
								// read; each failed check only shows a toast and the screen stays
								// open.
								if (!api.isWXAppInstalled()) {
					                showToast("该功能需要安装微信");
					            } else if(!api.isWXAppSupportAPI()){
					            	showToast("您的微信版本不支持支付功能，请升级微信。");

					            } else if(api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
					            	showToast("您的微信版本不支持支付功能，请升级微信。");

					            } else{
					            	partnerid = jsonData.getString("partnerid");
					            	prepayid = jsonData.getString("prepayid");
					            	noncestr = jsonData.getString("noncestr");
					            	timestamp = jsonData.getString("timestamp");
					            	packageValue = jsonData.getString("package");
					            	sign = jsonData.getString("sign");
					            	
					            	new Thread(runnable).start();
					            }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						showToast("网络连接失败");
						super.onFailure(error, content);
					}
				});
			}
		}else{
			showDialog("请输入充值金额");
		}
	}
	
	/**
	 * Builds the pay request from the six server fields plus the app id, sends it through api,
	 * then closes this screen.
	 */
	Runnable  runnable   =   new  Runnable(){ 
		public   void  run() { 
			PayReq request = new PayReq();
			request.appId = "YOUR_WECHAT_APP_ID";
			request.partnerId = partnerid;
			request.prepayId = prepayid;
			request.nonceStr = noncestr;
			request.timeStamp = timestamp;
			request.packageValue = packageValue;
			request.sign = sign;
			api.sendReq(request);
			finish();
		} 
	};
}
