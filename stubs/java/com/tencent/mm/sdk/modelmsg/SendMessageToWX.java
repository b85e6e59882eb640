/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the share request, only the members the
 * app uses. The stand-in IWXAPI sends it nowhere. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** Share to a single chat. */
		public static final int WXSceneSession = 0;
		/** Share to the moments timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
