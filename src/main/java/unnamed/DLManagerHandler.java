/*
 * Runs download-manager messages on the handler's looper for its activity, dropping them all while
 * the adapter is null. Message 21, posted after background removal, clears the deleting flag,
 * updates both counts and queues 16. Message 16 leaves select mode, 3 toasts a String payload, 1
 * refreshes the list at once and 2 refreshes it with throttling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtevex.DLManagerActivity;

import java.util.ArrayList;

public class DLManagerHandler extends Handler {
    final DLManagerActivity activity;

    public DLManagerHandler(DLManagerActivity dlmanageractivity) {
        super();
        activity = dlmanageractivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (activity.adapter == null) {
            return;
        }
        String s;
        switch (message.what) {
            case 21:
                DLManagerActivity.setDeleting(activity, false);
                activity.showToast("\u5220\u9664\u6210\u529F");
                DLManagerActivity.dismissProgressFromStatic(activity);
                // Counts are read from both maps by the current book key; a book with no list in a
                // map counts as 0.
                ArrayList downloading = (ArrayList) DLManagerActivity.getDownloadManager(activity).activeTasks.get(DLManagerActivity.getBookKey(activity));
                ArrayList downloaded = (ArrayList) DLManagerActivity.getDownloadManager(activity).completedTasks.get(DLManagerActivity.getBookKey(activity));
                int downloadingCount = downloading == null ? 0 : downloading.size();
                int downloadedCount = downloaded == null ? 0 : downloaded.size();
                activity.downloadedCountView.setText((new StringBuilder()).append("\u5DF2\u4E0B\u8F7D").append(downloadedCount).append("\u8BDD").toString());
                activity.downloadingCountView.setText((new StringBuilder()).append("\u4E0B\u8F7D\u4E2D").append(downloadingCount).append("\u8BDD").toString());
                // 16 is queued rather than handled inline, so select mode is left only after this
                // message returns.
                DLManagerActivity.getHandler(activity).sendEmptyMessage(16);
                break;

            case 3:
                // Only a String payload is shown; any other payload is ignored.
                if (message.obj != null && (message.obj instanceof String)) {
                    s = (String) message.obj;
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 1:
                activity.adapter.refresh("\u7ACB\u5373\u5237\u65B0");
                break;

            case 2:
                // The list is redrawn at most once per 500 ms, and lastClickTime moves only when it
                // is redrawn. If the last one was at 1000, a message at 1300 is skipped and one at
                // 1600 redraws.
                long elapsed = System.currentTimeMillis() - DLManagerActivity.getLastClickTime(activity);
                if (elapsed >= 500L) {
                    activity.adapter.refresh("\u5EF6\u8FDF\u5237\u65B0");
                    DLManagerActivity.setLastClickTime(activity, System.currentTimeMillis());
                }
                break;

            case 16:
                // selectMode is set to 1 before toggling, so the toggle always starts from mode 1.
                activity.selectMode = 1;
                DLManagerActivity.toggleSelectModeFromStatic(activity);
                return;
        }
    }
}
