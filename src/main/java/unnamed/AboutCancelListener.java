/*
 * When the dialog is cancelled, calls RequestManager.shutdown(), clears the activity's dismissed
 * flag, and dismisses the activity's dialog if one exists and is still showing.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtevex.AboutActivity;

public class AboutCancelListener implements DialogInterface.OnCancelListener {
    final AboutActivity activity;

    public AboutCancelListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        RequestManager.shutdown();
        activity.dismissed = false;
        if (AboutActivity.getDialog(activity) != null &&
                AboutActivity.getDialog(activity).isShowing())
            AboutActivity.getDialog(activity).dismiss();
    }
}
