// Bridge: loopj JsonHttpResponseHandler; the code overrides its callbacks under the names a(...).
package com.a.a.a;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class n extends JsonHttpResponseHandler {
	@Override public void onSuccess(int s, Header[] h, JSONObject r) { a(s, h, r); }
	@Override public void onSuccess(int s, Header[] h, JSONArray r) { a(s, h, r); }
	@Override public void onFailure(int s, Header[] h, Throwable t, JSONObject r) { a(s, h, t, r); }
	@Override public void onFailure(int s, Header[] h, String r, Throwable t) { a(s, h, r, t); }
	@Override public void onProgress(int done, int total) { a(done, total); }

	public void a(int s, Header[] h, JSONObject r) { super.onSuccess(s, h, r); }
	public void a(int s, Header[] h, JSONArray r) { super.onSuccess(s, h, r); }
	public void a(int s, Header[] h, Throwable t, JSONObject r) { super.onFailure(s, h, t, r); }
	public void a(int s, Header[] h, String r, Throwable t) { super.onFailure(s, h, r, t); }
	public void a(int done, int total) { super.onProgress(done, total); }
}
