package eu.lanvezo.droid;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's loopj clients (AsyncHttpClient and SyncHttpClient) run on Apache HttpClient 4.5 here: each new client
 * takes the JVM's proxy settings (http.proxyHost / http.proxyPort), as on Android, and each request gets its own
 * context over the shared one, since 4.5 keeps a request's connection there and another request could read it back
 * ("Connection has been shut down").
 */
@Implements(AsyncHttpClient.class)
public class ShadowAsyncHttpClient {

	@RealObject
	AsyncHttpClient client;

	@Implementation
	protected void __constructor__(SchemeRegistry schemeRegistry) {
		Shadow.invokeConstructor(AsyncHttpClient.class, client, ClassParameter.from(SchemeRegistry.class, schemeRegistry));
		String host = System.getProperty("http.proxyHost");
		if(host != null)
			client.setProxy(host, Integer.getInteger("http.proxyPort", 80));
	}

	@Implementation
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext context, HttpUriRequest request, String contentType,
			ResponseHandlerInterface handler, Context androidContext) {
		return new AsyncHttpRequest(httpClient, new BasicHttpContext(context), request, handler);
	}
}
