/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no Maven registry serves: the calls
 * the app makes on the WeChat API object. WXAPIFactory makes the working object. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
