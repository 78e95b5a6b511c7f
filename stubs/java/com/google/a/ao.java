// Bridge: Gson (a final class) under the name the code uses.
package com.google.a;

import com.google.gson.Gson;

public class ao {
	private final Gson gson = new Gson();

	public <T> T a(String json, Class<T> type) { return gson.fromJson(json, type); }

	public String a(Object src) { return gson.toJson(src); }
}
