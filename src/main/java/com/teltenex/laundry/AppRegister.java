/*
 * For each broadcast it receives, this receiver builds an IWXAPI from the receiving context with
 * no app id and then registers the app id on it, keeping no state between broadcasts.
 */
package com.teltenex.laundry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp("YOUR_WX_APP_ID");
	}
}
