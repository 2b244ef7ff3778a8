/*
 * Reads the fields of a chapter container header.
 */
package unnamed;

/**
 * Reads the integers of a chapter container header. Multi-byte integers are little-endian.
 */
public class ByteReader {

   // The 4-byte little-endian int at offset.
   public static int readInt(byte[] data, int offset) {
      // The & 0xff stops sign extension. Bytes 01 00 00 00 give 1, and 00 00 00 80 give
      // Integer.MIN_VALUE.
      return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
            | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
   }

   // The one byte at offset, as an unsigned value.
   public static int readFlag(byte[] data, int offset) {
      return data[offset] & 0xff;
   }
}
