/* Stand-in for Alipay's payment screen (com.alipay.sdk.pay.demo.PayDemoActivity), which no Maven
 * registry serves. It is started with the extra "PayInfo" (the order string). It shows that it is
 * a stand-in, never pays and answers unpaid: RESULT_CANCELED, with the extra "flg" that WebViewD
 * reads holding that result code as text ("0"). */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PayDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("支付宝支付（替代页面）：不会付款，订单保持未支付。");
		setContentView(text);

		Intent data = new Intent();
		data.putExtra("flg", String.valueOf(RESULT_CANCELED));
		setResult(RESULT_CANCELED, data);
	}
}
