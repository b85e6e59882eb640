/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no Maven registry serves. The API
 * objects made here reach nobody and never pay: sendReq only keeps the request in lastRequest and
 * answers true. WeChat counts as not installed unless a test calls setWXAppInstalled(true). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** The last request given to sendReq by any API object made here. */
	public static volatile BaseReq lastRequest;

	private static volatile boolean wxAppInstalled;

	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(appId);
	}

	private static class StandInWXAPI implements IWXAPI {
		private String appId;

		StandInWXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return wxAppInstalled;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return wxAppInstalled;
		}

		@Override
		public int getWXAppSupportAPI() {
			return wxAppInstalled ? Build.PAY_SUPPORTED_SDK_INT : 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastRequest = req;
			return true;
		}
	}
}
