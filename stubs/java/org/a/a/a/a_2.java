// Bridge: commons-io IOUtils under the name the code uses.
package org.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class a_2 extends IOUtils {
	public static int a(InputStream in, OutputStream out) throws IOException { return copy(in, out); }

	public static byte[] a(InputStream in) throws IOException { return toByteArray(in); }
}
