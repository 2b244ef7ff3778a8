package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.UserCenterActivity;

public class UserCenterKeyListener implements DialogInterface.OnKeyListener {

    final UserCenterActivity activity;

    public UserCenterKeyListener(UserCenterActivity efcActivity) {
        this.activity = efcActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean keyReturn = false;
        // Back marks the activity cancelled and shuts down RequestManager. Returning true consumes
        // the key, so the dialog's own Back handling does not run. Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserCenterActivity.setCancelled(activity, true);
            RequestManager.shutdown();
            keyReturn = true;
        } else {
            keyReturn = false;
        }
        return keyReturn;
    }
}
