// Bridge: loopj AsyncHttpClient under the name the code uses (proxy taken from http.proxyHost/http.proxyPort).
package com.a.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class b extends AsyncHttpClient {
	public b() {
		String host = System.getProperty("http.proxyHost");
		if (host != null) setProxy(host, Integer.getInteger("http.proxyPort", 80));
	}

	public void a(String url, RequestParams params, ResponseHandlerInterface handler) { get(url, params, handler); }

	public void b(String url, RequestParams params, ResponseHandlerInterface handler) { post(url, params, handler); }

	public void a(int retries, int timeout) { setMaxRetriesAndTimeout(retries, timeout); }
}
