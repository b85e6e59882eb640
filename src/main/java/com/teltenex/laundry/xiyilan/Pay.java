/*
 * Shows the order number and amount, then lets the user choose a payment method. Each method has a
 * highlight view that marks the current choice. Tapping pay posts the user name, order code and
 * method to payUrl(), which subclasses can override. The reply can take three paths. An "error"
 * field is shown in a dialog. For WeChat, the reply's fields fill a PayReq handed to the IWXAPI.
 * For any other method, the reply's "url" opens in WebActPay.
 */
package com.teltenex.laundry.xiyilan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.wxapi.WebActPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the order of the "OID" extra, whose amount is the "money" extra, by WeChat (1) or
 * Alipay (2).
 */
public class Pay extends Activity {
	String oid;
	/**
	 * Starts at 1 to match the xuanZe(1) call at the end of onCreate. It is read only when the pay
	 * button is tapped.
	 */
	int payFangShi = 1;
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		oid = getIntent().getStringExtra("OID");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		((TextView) findViewById(R.id.pay_oid)).setText("订单号：" + oid);
		((TextView) findViewById(R.id.pay_money)).setText("￥" + getIntent().getStringExtra("money"));
		findViewById(R.id.pay_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanZe(1);
			}
		});
		findViewById(R.id.pay_zhifubao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanZe(2);
			}
		});
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPayReq(payFangShi);
			}
		});
		// Highlights the first method at start, so the view agrees with payFangShi before any tap.
		xuanZe(1);
	}

	void xuanZe(int fangShi) {
		payFangShi = fangShi;
		// Only the chosen method's highlight is visible. A value other than 1 or 2 would hide both
		// but still be stored.
		findViewById(R.id.pay_weixinh).setVisibility(fangShi == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.pay_zhifubaoh).setVisibility(fangShi == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Override point: a subclass posts the same parameters to another endpoint and reuses the rest
	 * of the flow.
	 */
	protected String payUrl() {
		return getResources().getString(R.string.APIPayMoneyWeiXinURL);
	}

	void sendPayReq(final int state) {
		// The user name comes from the "uname" preference and falls back to the default when none
		// is stored.
		String username = getSharedPreferences("uname", MODE_PRIVATE).getString("uname", "");
		RequestParams params = new RequestParams();
		params.put("uname", username);
		params.put("order_code", oid);
		// The method is passed as state so the server can choose which payment reply to build.
		params.put("state", String.valueOf(state));
		HTTPHelper.post(payUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Strips byte-order marks, which org.json would otherwise reject at the start
					// of the text.
					JSONObject jsonData = new JSONObject(new String(responseBody).replaceAll("\ufeff", ""));
					// An error reply wins over the chosen method, so no payment starts when the
					// server reports a problem.
					if (jsonData.has("error")) {
						showMessge(jsonData.getString("error"));
					} else if (state == 1) {
						weiXinPay(jsonData);
					} else {
						Intent intent = new Intent(Pay.this, WebActPay.class);
						intent.putExtra("url", jsonData.getString("url"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessge("解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessge("网络连接失败");
			}
		});
	}

	void weiXinPay(JSONObject jsonData) throws JSONException {
		// The installed-app and API-support checks run before any field is read, so their messages
		// take precedence over a malformed reply.
		if (!api.isWXAppInstalled()) {
			showMessge("该功能需要安装微信");
		} else if (!api.isWXAppSupportAPI()) {
			showMessge("您的微信版本不支持支付功能，请升级微信。");
		} else {
			PayReq req = new PayReq();
			req.appId = jsonData.getString("appid");
			req.partnerId = jsonData.getString("partnerid");
			req.prepayId = jsonData.getString("prepayid");
			req.nonceStr = jsonData.getString("noncestr");
			req.sign = jsonData.getString("sign");
			req.timeStamp = jsonData.getString("timestamp");
			req.packageValue = jsonData.getString("package");
			api.sendReq(req);
		}
	}

	public void showMessge(String message) {
		new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
	}
}
