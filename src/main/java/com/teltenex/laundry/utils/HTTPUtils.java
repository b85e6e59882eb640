/*
 * Sends GET and POST requests to the app's server by appending an action string to BASE_URL after
 * act=, with loopj adding the params. Both methods wrap the handler with HTTPHelper.keep, so it
 * stays referenced until its request finishes.
 */
package com.teltenex.laundry.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teltenex.laundry.HTTPHelper;

/**
 * Calls the app's server. An action such as "paymentInfo&oid=1&device_id=..." goes in the
 * query after "act=".
 */
public class HTTPUtils {
	// 服务器地址（设置）
	public static final String HOST = "127.0.0.1";
	public static final String BASE_URL = "http://" + HOST + ":8765/api";

	public static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		// The action is appended as given, without encoding, so it can carry extra query pairs
		// such as &oid=1.
		client.get(BASE_URL + "?act=" + action, params, HTTPHelper.keep(handler));
	}

	public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(BASE_URL + "?act=" + action, params, HTTPHelper.keep(handler));
	}
}
