/*
 * Mirrors the check box into LoginService's auto-login setting, turning it on when checked and off
 * when cleared, on every change.
 */
package unnamed;

import android.widget.CompoundButton;

import com.melvenia.loginlib.LoginService;
import com.evtevex.HelpActivity;

public class AutoLoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HelpActivity activity;

    public AutoLoginCheckedListener(HelpActivity helpactivity) {
        activity = helpactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            LoginService.setAutoLogin(true);
            return;
        } else {
            LoginService.setAutoLogin(false);
            return;
        }
    }
}
