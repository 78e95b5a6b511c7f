// Bridge: Spring for Android ClientHttpRequestFactory under the name the code uses.
package org.b.c.a;

import org.springframework.http.client.ClientHttpRequestFactory;

public interface g extends ClientHttpRequestFactory { }
