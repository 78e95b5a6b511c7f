// Bridge: Spring for Android org.springframework.util.support.Base64 under the name the code uses.
package org.b.d.a;

import java.io.IOException;

import org.springframework.util.support.Base64;

public final class a {
	public static byte[] a(String encoded) throws IOException { return Base64.decode(encoded); }

	public static String a(byte[] raw) { return Base64.encodeBytes(raw); }
}
