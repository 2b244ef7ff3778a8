/*
 * Dialog key listener that consumes only the search key.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.AboutActivity;

public class AboutKeyListener implements DialogInterface.OnKeyListener {
    final AboutActivity activity;
    
    public AboutKeyListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        // Returning true marks the search key as handled so the dialog ignores it; other keys
        // return false and keep default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }

}
