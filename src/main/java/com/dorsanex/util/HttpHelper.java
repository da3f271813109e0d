package com.dorsanex.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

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
		// Any exception while building or queueing is swallowed, and the callback then never runs.
		try {
			Request.Builder builder = new Request.Builder().url(url);
			Request req = builder.get().build();
			client.newCall(req).enqueue(callback);
		} catch (Exception e) {
			
		}
	}
}
