// Bridge: loopj RequestParams under the name the code uses.
package com.a.a.a;

import com.loopj.android.http.RequestParams;

public class t extends RequestParams {
	public t() { }

	public t(String key, String value) { super(key, value); }

	public void a(String key, String value) { put(key, value); }

	public void b(String key, String value) { add(key, value); }
}
