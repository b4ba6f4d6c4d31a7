/*
 * Static helpers: readResource loads a whole classpath resource into bytes, split cuts text on a
 * literal separator, and openUrl passes a URL to the MIDlet's platformRequest.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class Utils {
	// The whole resource "/res/" + path.
	public static byte[] readResource(Options opt, String path) {
		InputStream in = opt.getClass().getResourceAsStream("/res/" + path);
		// A missing resource throws, so callers never get a null array.
		if (in == null) {
			throw new RuntimeException("missing resource " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			// Copies 1024-byte chunks until read stops returning data; a read error becomes a
			// RuntimeException.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + path);
		}
		return out.toByteArray();
	}

	// Splits on every occurrence of separator, which may be several chars; an empty last part is dropped.
	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		// Each match ends one part, so leading or middle empty parts are kept: ",1" gives "" and
		// "1".
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + separator.length()) {
			parts.addElement(text.substring(start, end));
		}
		// Only a non-empty tail is added, so "a\r\n" splits to just "a".
		if (start < text.length()) {
			parts.addElement(text.substring(start));
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (javax.microedition.io.ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
