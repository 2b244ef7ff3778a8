/*
 * Sets the user-center activity's cancelled flag through its static setter when the dialog is
 * cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtevex.UserCenterActivity;

/**
 * Cancelling the dialog marks the activity cancelled, so later handler results show no toast and
 * do not finish the page.
 */
public class UserCenterDialogCancelListener implements DialogInterface.OnCancelListener {

    final UserCenterActivity activity;

    public UserCenterDialogCancelListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancelling sets the flag; this listener never clears it.
        UserCenterActivity.setCancelled(activity, true);
    }
}
