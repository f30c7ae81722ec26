package com.melrevel.posonline.baidu.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.melrevel.posonline.baidu.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Blocking HTTP calls to the platform, for worker threads: paths are relative to the setting
 * server_url, the answer's body comes back as text, or null on any failure.
 */
public class HttpUtil {
	private static final int TIMEOUT_MS = 20000;
	/**
	 * One queue serves every instance. It is created on first use, and the lock keeps two threads
	 * from starting two queues.
	 */
	private static RequestQueue queue;
	private String baseUrl;

	public HttpUtil(Context context) {
		baseUrl = context.getString(R.string.server_url);
	}

	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			// answers are delivered on the network threads, so no main looper is needed
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
					new ExecutorDelivery(new Executor() {
						@Override
						public void execute(Runnable command) {
							command.run();
						}
					}));
			queue.start();
		}
		return queue;
	}

	/**
	 * Sends a "get" or "post" request; a post's body (a JSONObject or a Map) goes as JSON.
	 */
	public String executeVolley(String method, String url, Object body) {
		// Any method other than "post", in any letter case, is sent as GET.
		int volleyMethod = "post".equalsIgnoreCase(method) ? Request.Method.POST : Request.Method.GET;
		// A Map is turned into a JSON object. Any other body is sent as its toString().
		final String json = body == null ? null
				: body instanceof Map ? new JSONObject((Map<?, ?>) body).toString() : body.toString();
		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequest request = new StringRequest(volleyMethod, baseUrl + url, future, future) {
			@Override
			public byte[] getBody() {
				try {
					return json == null ? null : json.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is always decoded as UTF-8, whatever charset the response headers
					// name.
					return Response.success(new String(response.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new com.android.volley.ParseError(e));
				}
			}
		};
		// 20 s timeout and 0 retries, so each request is sent only once.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		request.setShouldCache(false);
		// The tag lets cancleHttpRequest cancel only this instance's requests.
		request.setTag(this);
		future.setRequest(request);
		getQueue().add(request);
		// The wait is at most 21 s. isCanceled is checked every 200 ms, so cancelAll ends the wait
		// even though nothing is delivered to the future.
		long end = System.currentTimeMillis() + TIMEOUT_MS + 1000;
		while (System.currentTimeMillis() < end && !request.isCanceled()) {
			try {
				return future.get(200, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				// still waiting
			} catch (Exception e) {
				// An error response, a parse error or an interrupt all give null.
				return null;
			}
		}
		return null;
	}

	/**
	 * Cancels this instance's pending requests.
	 */
	public void cancleHttpRequest() {
		getQueue().cancelAll(this);
	}
}
