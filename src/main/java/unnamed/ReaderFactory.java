/*
 * Builds a reader for a stream; every call returns a new SoundPlayer.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;

public class ReaderFactory {
    public static BookReader createReader( Context context,  InputStream stream,  String name) {
        return new SoundPlayer(context, stream, name);
    }
}
