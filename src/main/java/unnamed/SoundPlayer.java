/*
 * Plays one sound through MediaPlayer as a BookReader that has no pages. The constructor copies
 * the given stream into a private file, then opens and prepares a player on that file. After that,
 * reset starts playback, refresh stops and prepares again, and close stops and releases. When
 * playback ends, every listener added through setListener gets a stopped event.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SoundPlayer implements MediaPlayer.OnCompletionListener, BookReader {
    private static int DEFAULT_VOLUME = 100;
    private Vector listeners = null;
    public MediaPlayer player;

    public SoundPlayer(Context ctxt, InputStream soundRaw, String aFileName) {
        FileInputStream istream = null;
        listeners = new Vector();

        // read a wav stream from an inputstream and write to private context
        ctxt.deleteFile("comictmpsound.wav");
        FileOutputStream ostream = null;
        try {
            // The fixed file name means every instance writes over the same file, after the delete
            // above has cleared any earlier copy.
            ostream = ctxt.openFileOutput("comictmpsound.wav", ctxt.MODE_PRIVATE);
            byte[] buffer = new byte[32 * 1024];
            int wavSize = 0;
            int count = 0;
            // Copies in 32 KB chunks until read returns no bytes. A failure here is only printed,
            // and the player is still set up from whatever was written.
            do {
                count = soundRaw.read(buffer);
                if (count > 0) {
                    ostream.write(buffer, 0, count);
                    wavSize += count;
                }
            } while (count > 0);
            ostream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            istream = ctxt.openFileInput("comictmpsound.wav");
            player = new MediaPlayer();
            player.setDataSource(istream.getFD());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // An unprepared player cannot start: it is released, and the calls below skip it.
            if (player != null) {
                player.release();
                player = null;
            }
        } finally {
            try {
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setListener(PlaybackListener listener) {
        // Every call adds another listener. Without a player, listeners are kept but no completion
        // event can arrive.
        listeners.add(listener);
        if (player != null)
            player.setOnCompletionListener(this);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        if (player != null) {
            // Stop and release run only when construction produced a player.
            player.stop();
            player.release();
        }

    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public void nextPage() {

    }

    @Override
    public void previousPage() {

    }

    @Override
    public void reset() {
        if (player != null)
            player.start();

    }

    @Override
    public void refresh() {
        if (player != null) {
            player.stop();
            // A stopped player must be prepared again before reset can start it.
            try {
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public NamedResource lookup(String aKey) {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Each listener receives this reader, the type stopped and a null object, in the order
        // they were added.
        for (int index = 0; index < listeners.size(); index++) {
            ((PlaybackListener) listeners.get(index)).onEvent(this, "stopped", null);
        }
    }

}
