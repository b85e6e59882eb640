/*
 * A JSON HTTP handler that prints a network-failure message to standard output, then defers to the
 * library's failure handling.
 */
package com.teltenex.laundry.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class MineJsonHttpResponseHandler extends JsonHttpResponseHandler {
	@Override
	public void onFailure(Throwable error, JSONObject content) {
		System.out.println("网路连接失败");
		super.onFailure(error, content);
	}

}
