/*
 * On Back, the user center dialog marks the activity cancelled and shuts down RequestManager,
 * returning true to consume the key. The cancelled flag then makes UserCenterHandler skip its
 * toasts, setting writes and page finish.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.UserCenterActivity;

public class UserCenterKeyListener implements DialogInterface.OnKeyListener {

    final UserCenterActivity activity;

    public UserCenterKeyListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserCenterActivity.setCancelled(activity, true);
            RequestManager.shutdown();
            return true;
        }
        return false;
    }
}
