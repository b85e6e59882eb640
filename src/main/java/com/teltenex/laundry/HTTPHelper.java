package com.teltenex.laundry;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * Posts to a full URL (the url_* and API*URL strings); params may be null. loopj holds a handler
 * only weakly while its answer waits for the main thread, so each call is kept here until it
 * has finished.
 */
public class HTTPHelper {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final Set<AsyncHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, keep(handler));
	}

	/** Forwards to the handler, which is kept until its call has finished. */
	public static AsyncHttpResponseHandler keep(final AsyncHttpResponseHandler handler) {
		AsyncHttpResponseHandler call = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onFinish() {
				pending.remove(this);
			}
		};
		pending.add(call);
		return call;
	}
}
