/*
 * Reads a stream to its end into a byte array in 8 KB chunks, optionally unwrapping gzip first; a
 * null stream gives null rather than an empty array, and neither method closes the stream.
 */
package cn.evledex.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class StreamUtils {
	public static byte[] readStream(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		int len;
		while ((len = is.read(buff)) != -1) {
			bos.write(buff, 0, len);
		}
		return bos.toByteArray();
	}

	public static byte[] readGzipStream(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		// GZIPInputStream reads the gzip header when it is built, so a stream that is not gzip
		// throws IOException here.
		return readStream(new GZIPInputStream(is));
	}
}
