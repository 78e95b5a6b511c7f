// Bridge: Spring for Android SimpleClientHttpRequestFactory under the name the code uses.
package org.b.c.a;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class q extends SimpleClientHttpRequestFactory implements g {
	public void a(int connectTimeout) { setConnectTimeout(connectTimeout); }

	public void b(int readTimeout) { setReadTimeout(readTimeout); }
}
