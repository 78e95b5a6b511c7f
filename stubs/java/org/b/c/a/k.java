// Bridge: Spring for Android HttpComponentsClientHttpRequestFactory under the name the code uses.
package org.b.c.a;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class k extends HttpComponentsClientHttpRequestFactory implements g {
	public void a(int connectTimeout) { setConnectTimeout(connectTimeout); }

	public void b(int readTimeout) { setReadTimeout(readTimeout); }
}
