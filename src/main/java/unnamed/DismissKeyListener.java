package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.DLManagerActivity;

public class DismissKeyListener implements DialogInterface.OnKeyListener {
    final DLManagerActivity activity;

    public DismissKeyListener(DLManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes only the search key, so that key cannot act on the dialog. All
        // other keys pass through.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
