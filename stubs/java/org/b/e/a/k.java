// Bridge: Spring for Android RestTemplate under the name the code uses.
package org.b.e.a;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class k extends RestTemplate {
	public k(boolean includeDefaultConverters) {
		super(includeDefaultConverters);
		setRequestFactory(new org.b.c.a.q());
	}

	public List<HttpMessageConverter<?>> c() { return getMessageConverters(); }

	public org.b.c.a.g a() { return (org.b.c.a.g) getRequestFactory(); }

	public <T> T a(String url, Class<T> responseType, Object... uriVariables) {
		try { return getForObject(url, responseType, uriVariables); } catch (RestClientException e) { throw new j(e); }
	}

	public <T> T a(String url, Object request, Class<T> responseType) {
		try { return postForObject(url, request, responseType); } catch (RestClientException e) { throw new j(e); }
	}
}
