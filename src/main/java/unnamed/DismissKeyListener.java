package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.DLManagerActivity;

public class DismissKeyListener implements DialogInterface.OnKeyListener {
    final DLManagerActivity activity;

    public DismissKeyListener(DLManagerActivity dlmanageractivity) {
        activity = dlmanageractivity;
    }

    @Override
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // Consumes only key code 84, KEYCODE_SEARCH, so that key cannot act on the dialog. All
        // other keys pass through.
        return i == 84;
    }
}
