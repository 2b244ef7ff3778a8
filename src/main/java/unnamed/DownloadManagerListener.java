/*
 * Callbacks for task progress or state changes, where null means a general refresh, and for user
 * messages.
 */
package unnamed;

/**
 * 下载监听
 */
public interface DownloadManagerListener {

    public void onTaskUpdated(DownloadTask task);

    public void showMessage(String message, boolean showUpgrade);
}
