// Bridge: loopj AsyncHttpClient under the name the code uses (proxy taken from http.proxyHost/http.proxyPort).
package com.a.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class b extends AsyncHttpClient {
	public b() {
		String host = System.getProperty("http.proxyHost");
		if (host != null) setProxy(host, Integer.getInteger("http.proxyPort", 80));
	}

	public void a(String url, RequestParams params, ResponseHandlerInterface handler) { get(url, params, handler); }

	public void b(String url, RequestParams params, ResponseHandlerInterface handler) { post(url, params, handler); }

	public void a(int retries, int timeout) { setMaxRetriesAndTimeout(retries, timeout); }

	// loopj gives all requests one HttpContext; httpclient 4.5 keeps each request's connection there and reads it back
	// (RequestProxyAuthentication), so two requests at once could use each other's released connection ("Connection has
	// been shut down"). Each request gets its own context over the shared one (cookies still found there).
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request, String type,
			ResponseHandlerInterface handler, Context androidContext) {
		return super.newAsyncHttpRequest(client, new BasicHttpContext(context), request, type, handler, androidContext);
	}
}
