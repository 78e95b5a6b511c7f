// Bridge: Spring for Android RestClientException under the name the code catches.
package org.b.e.a;

import org.springframework.web.client.RestClientException;

public class j extends RestClientException {
	public j(RestClientException cause) { super(cause.getMessage(), cause); }
}
