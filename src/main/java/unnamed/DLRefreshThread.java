package unnamed;

import com.evtevex.DLManagerActivity;

public class DLRefreshThread extends Thread {
    final DLManagerActivity activity;

    public DLRefreshThread(DLManagerActivity dlmanageractivity) {
        super();
        activity = dlmanageractivity;
    }

    @Override
    public void run() {
        // The selected tasks are removed off the UI thread. Message 21 is posted to the activity's
        // handler only after removeTasks returns.
        DLManagerActivity.getDownloadManager(activity).removeTasks(DLManagerActivity.getBookKey(activity), activity.adapter.selectedKeys);
        DLManagerActivity.getHandler(activity).sendEmptyMessage(21);
    }
}
