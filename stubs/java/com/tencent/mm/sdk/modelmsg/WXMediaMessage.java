/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a shared message, only the members the
 * app uses. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	/** What a message carries: WXTextObject or WXWebpageObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumbImage;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		thumbImage = thumb;
	}
}
