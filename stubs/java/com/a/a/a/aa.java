// Bridge: loopj SyncHttpClient under the name the code uses (proxy taken from http.proxyHost/http.proxyPort).
package com.a.a.a;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

public class aa extends SyncHttpClient {
	public aa() {
		String host = System.getProperty("http.proxyHost");
		if (host != null) setProxy(host, Integer.getInteger("http.proxyPort", 80));
	}

	public void a(String url, RequestParams params, ResponseHandlerInterface handler) { get(url, params, handler); }
}
