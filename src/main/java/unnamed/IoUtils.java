/*
 * Reads a whole response stream into a String and wraps text in a SAX InputSource, so the two
 * calls chain from a stream to parser input.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * Text helpers for the response parser. Responses are read as UTF-8.
 */
public class IoUtils {

   public static String readToString(InputStream inputStream) throws IOException {
      return new String(StreamUtil.readAll(inputStream), "UTF-8");
   }

   public static InputSource toInputSource(String text) {
      return new InputSource(new StringReader(text));
   }
}
