// STAND-IN: a plain stand-in for the Google sign-in service (Google Play services' GoogleAuthUtil),
// which cannot be had here. Written from the app's own call only (LoginActivity); it is not Google's code.
// getToken asks the token endpoint over HTTPS for an access token for the given account name;
// https.proxyHost/https.proxyPort and javax.net.ssl.trustStore (JVM settings) lead it to the local stand-in server.
package com.google.android.gms.auth;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class GoogleAuthUtil {

	static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";

	private GoogleAuthUtil() { }

	/**
	 * POST account=&lt;accountName&gt;&amp;scope=&lt;scope&gt; (form) to {@link #TOKEN_URL};
	 * the answer is JSON with "access_token".
	 */
	public static String getToken(Context context, String accountName, String scope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] body = ("account=" + URLEncoder.encode(accountName, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8")).getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			if(connection.getResponseCode() != 200)
				throw new IOException("Token endpoint answered " + connection.getResponseCode());

			InputStream in = connection.getInputStream();
			String answer = IOUtils.toString(in, "UTF-8");
			in.close();
			String token = new JSONObject(answer).optString("access_token", "");
			if(token.isEmpty())
				throw new IOException("No access_token for " + accountName);
			return token;
		} catch(org.json.JSONException e) {
			throw new IOException("Token answer is not JSON", e);
		} finally {
			connection.disconnect();
		}
	}
}
