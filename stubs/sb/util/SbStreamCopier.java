/* Stand-in for the maker's sb utility library (sb.util.SbStreamCopier): copies one stream into another. */
package sb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SbStreamCopier {

	/** Copies everything from in to out; the caller closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.flush();
	}
}
