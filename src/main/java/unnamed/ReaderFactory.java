package unnamed;

import android.content.Context;

import java.io.InputStream;

public class ReaderFactory {
    /**
     * Always returns a SoundPlayer built from context, stream and name.
     */
    public static BookReader createReader( Context context,  InputStream stream,  String name) {
        SoundPlayer reader = new SoundPlayer(context, stream, name);
        return reader;
    }
}
