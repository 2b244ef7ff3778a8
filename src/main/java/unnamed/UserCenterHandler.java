/*
 * Handles UserCenterActivity results on the main thread. The text for each message comes from arg1
 * as a string resource, falling back to msg.obj. Codes 1 and 2 both close the loading dialog and,
 * unless the activity was cancelled, show a toast and write the BookmarkStore state setting. The
 * value written depends on isActive, with opposite mappings for the two codes. Code 1 then
 * finishes the page, while code 2, in its active case, requests the personal center again.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtevex.BookshelfActivity;
import com.evtevex.UserCenterActivity;

public class UserCenterHandler extends Handler {

    final UserCenterActivity activity;

    public UserCenterHandler(UserCenterActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void handleMessage(Message msg) {
        String statusMessage = null;
        Resources res = activity.getResources();
        try {
            // If arg1 is not a valid string id, getString throws NotFoundException and msg.obj is
            // cast to String and used as the message instead.
            statusMessage = res.getString(msg.arg1);
        }
        catch (Resources.NotFoundException e) {
            statusMessage = (String) msg.obj;
        }
        switch (msg.what) {
            case 1:
                if (UserCenterActivity.getLoadingDialog(activity) != null && UserCenterActivity.getLoadingDialog(activity).isShowing()) {
                    UserCenterActivity.getLoadingDialog(activity).dismiss();
                }
                BookmarkStore bkStore = new BookmarkStore(activity, 4);
                // Code 1 when inactive: stores false, resets viewMode, tempPath and
                // whitelistState, and marks the result as changed. When active it stores true. A
                // cancelled activity gets neither a toast nor a setting write.
                if (!UserCenterActivity.isActive(activity)) {
                    if (!UserCenterActivity.isCancelled(activity)) {
                        AppConfig.viewMode = -1;
                        AppConfig.tempPath = null;
                        AppConfig.whitelistState = null;
                        UserCenterActivity.setResultChanged(activity, true);
                        Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
                        bkStore.updateSetting(BookmarkStore.stateColumn, "false");
                    }
                }
                else if (!UserCenterActivity.isCancelled(activity)) {
                    Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
                    bkStore.updateSetting(BookmarkStore.stateColumn, "true");
                }
                // The store is closed on every path, including the cancelled case where nothing
                // was written.
                bkStore.close();
                // The page is finished only when not cancelled.
                if (!UserCenterActivity.isCancelled(activity)) {
                    UserCenterActivity.callFinishPage(activity);
                }
                break;
            case 2:
                if (UserCenterActivity.getLoadingDialog(activity) != null && UserCenterActivity.getLoadingDialog(activity).isShowing()) {
                    UserCenterActivity.getLoadingDialog(activity).dismiss();
                }
                BookmarkStore stateStore = new BookmarkStore(activity, 4);
                // Code 2 maps the other way round. When active it stores false, clears
                // BookshelfActivity.resultPending and requests the personal center. When inactive
                // it stores true. No page finish follows.
                if (!(!UserCenterActivity.isActive(activity))) {
                    if (!UserCenterActivity.isCancelled(activity)) {
                        Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
                        stateStore.updateSetting(BookmarkStore.stateColumn, "false");
                        BookshelfActivity.resultPending = false;
                        UserCenterActivity.getHelper(activity).requestPersonalCenter();
                    }
                }
                else if (!UserCenterActivity.isCancelled(activity)) {
                    Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
                    stateStore.updateSetting(BookmarkStore.stateColumn, "true");
                }
                stateStore.close();
            default:
                break;
        }
    }
}
