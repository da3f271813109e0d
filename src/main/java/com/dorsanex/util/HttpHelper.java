package com.dorsanex.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
	
	/**
	 * One shared client so every request reuses its connection pool and timeout.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	
	static {
		client.setConnectTimeout(30, TimeUnit.SECONDS);
	}
	
	public static void fetch(String url, Callback callback) {
		// An exception while building or queueing is reported to the callback as a failure.
		try {
			Request.Builder builder = new Request.Builder().url(url);
			Request req = builder.get().build();
			client.newCall(req).enqueue(callback);
		} catch (Exception e) {
			callback.onFailure(null, new IOException(e));
		}
	}
}
