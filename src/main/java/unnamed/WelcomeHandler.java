/*
 * Drives the welcome screen from main-thread messages. Code 1 moves on to BookshelfActivity unless
 * a failed login is pending or the activity is exiting. Codes 2 and 3 write a true or false state
 * setting to BookmarkStore while the activity is not finishing. Code 4 animates the title with
 * trailing dots and reposts itself.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtevex.BookshelfActivity;
import com.evtevex.WelcomeActivity;

public class WelcomeHandler extends Handler {

    final WelcomeActivity activity;

    public WelcomeHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // After a failed login, code 1 only records a pending jump and clears the failure
                // flag, so no activity is started for this message.
                if (WelcomeActivity.getLoginFailed(activity)) {
                    WelcomeActivity.setPendingJump(activity, true);
                    WelcomeActivity.setLoginFailed(activity, false);
                }
                else if (!WelcomeActivity.getExiting(activity)) {
                    Intent intent = new Intent(activity, BookshelfActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
                break;
            case 2:
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                    BookmarkStore store = new BookmarkStore(activity, 4);
                    store.updateSetting(BookmarkStore.stateColumn, "true");
                    store.close();
                }
                else {
                    // When the activity is finishing, code 2 writes no setting and instead resets
                    // tempPath and viewMode.
                    AppConfig.tempPath = null;
                    AppConfig.viewMode = -1;
                }
                break;
            case 3:
                if (!activity.isFinishing()) {
                    BookmarkStore store = new BookmarkStore(activity, 4);
                    store.updateSetting(BookmarkStore.stateColumn, "false");
                    store.close();
                }
                break;
            case 4:
                StringBuffer sBuffer = new StringBuffer("\u68c0\u67e5\u66f4\u65b0\u4e2d");
                // retryCount cycles through 0, 1, 2 and 3, giving zero to three dots. For example,
                // at 3 the title gets three dots and the count becomes 4, which wraps back to 0.
                for (int i = 0; i < activity.retryCount; i++) {
                    sBuffer.append(".");
                }
                activity.titleView.setText(sBuffer.toString());
                activity.retryCount = (activity.retryCount + 1);
                if (activity.retryCount == 4) {
                    activity.retryCount = (0);
                }
                // The message reposts itself every 300 ms, so the animation keeps running until
                // message 4 is removed from the handler.
                WelcomeActivity.getHandler(activity).sendEmptyMessageDelayed(4, 300);
                break;
        }
    }
}
