/*
 * An async text HTTP handler that prints a connection-failure message to standard output before
 * passing failures on to the library handler; success passes straight through.
 */
package com.teltenex.laundry.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class MineAsyncHttpResponseHandle extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
	}
	@Override
    public void onFailure(Throwable error, String content) {
		System.out.println("网路连接失败");
		super.onFailure(error, content);
          
    }

}
