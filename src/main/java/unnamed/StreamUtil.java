/*
 * Reads an entire InputStream into a byte array. readAll collects the data into a
 * ByteArrayOutputStream through copyStream, which writes 256-byte reads until end of stream and
 * returns the byte count.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	/**
	 * 读取inputStream全部数据,byte.
	 */
	public static byte[] readAll(InputStream inputStream) throws IOException {

		// The input stream is left open for the caller to close, as decryptPage does with its gzip
		// stream.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		copyStream(byteArrayOutputStream, inputStream);
		byte[] result = byteArrayOutputStream.toByteArray();
		byteArrayOutputStream.close();
		return result;
	}

	/**
	 * 把inputStream中内容写入到outputStream.
	 * 
	 */
	public static int copyStream(OutputStream outputStream, InputStream inputStream)
			throws IOException {
		// A read of 0 bytes simply loops again; only -1 ends the copy.
		byte[] buffer = new byte[256];
		int len = 0;
		int readLen = 0;
		while (true) {
			readLen = inputStream.read(buffer);
			if (readLen == -1) {
				break;
			}
			len += readLen;
			outputStream.write(buffer, 0, readLen);
		}
		outputStream.flush();
		return len;
	}
}
