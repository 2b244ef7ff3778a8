/*
 * Applies version-check and download events to an UpdateManager on this handler's thread, keyed by
 * message what: 1 is a check result, 2 an error text, 3 download progress, 4 download complete and
 * 5 a download failure. It reads and writes the manager's fields directly, such as totalBytes, the
 * dialogs and versionInfo, so the manager must fill versionInfo before sending 1.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtevex.BookshelfActivity;

/**
 * 处理版本检查与下载过程中发出的消息
 */

class UpdateHandler extends Handler {

    UpdateHandler(UpdateManager updateManager) {
        this.updateManager =  updateManager;
    }

    final UpdateManager updateManager;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (updateManager.loadingDialog != null && updateManager.loadingDialog.isShowing()) {
                    updateManager.loadingDialog.dismiss();
                }
                //当返回码是000000的时候，表示可以更新，此时弹出提示对话框
                if ("000000".equals(updateManager.versionInfo.status)) {
                    // A missing or empty size counts as 0; any other text must parse as a long, or
                    // parseLong throws NumberFormatException.
                    if (updateManager.versionInfo.sizeText == null || updateManager.versionInfo.sizeText.length() == 0) {
                        updateManager.versionInfo.size = 0;
                    } else {
                        updateManager.versionInfo.size = Long.parseLong(updateManager.versionInfo.sizeText);
                    }
                    updateManager.totalBytes = updateManager.versionInfo.size;

                    // && binds tighter than ||, so the prompt is skipped when the ignore flag is
                    // set and the ignored version equals the remote one, or when the context is a
                    // BookshelfActivity with exitRequested set.
                    if (updateManager.ignoreUpdate && updateManager.ignoredVersion != null && updateManager.ignoredVersion.equals(updateManager.versionInfo.remoteVersion) || updateManager.context instanceof BookshelfActivity && ((BookshelfActivity)updateManager.context).exitRequested) {
                        // 版本已被忽略或正在退出时不提示
                    } else {
                        updateManager.showUpdateDialog();
                        //如果弹出提示框，说明存在更新，此时通知监听器
                        if (updateManager.listener != null) {
                            updateManager.listener.onResult(-1);
                        }
                    }
                }
                //当返回码是111111的时候,表示已是最新版本
                else if("111111".equals(updateManager.versionInfo.status)) {
                    if (updateManager.showUi) {
                        Toast.makeText(updateManager.context, "您使用的版本已经是最新了哦", Toast.LENGTH_SHORT).show();
                    }
                } else if ("222222".equals(updateManager.versionInfo.status)) {
                    // Besides the toast, this status sets the shared static busy flag on
                    // BookshelfPurchaseHelper, even when showUi is false.
                    BookshelfPurchaseHelper.isBusy=true;
                    if (updateManager.showUi) {
                        Toast.makeText(updateManager.context, "您使用的版本已是最新了哦~", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            //向Activity提示错误信息
            case 2:
                if (updateManager.loadingDialog != null && updateManager.loadingDialog.isShowing()) {
                    updateManager.loadingDialog.dismiss();
                }
                // Senders of message 2 must put a String in obj.
                Toast.makeText(updateManager.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            //更新下载进度
            case 3:

                updateManager.progressBar.setProgress(msg.arg1);
                // The label shows the total size in MB, cut rather than rounded to two decimals,
                // then the percent: 5,500,000 bytes gives 5.2451706, cut to "5.24", so
                // "5.24MB/40%" when arg1 is 40.
                String text = String.valueOf(updateManager.totalBytes * 1.0f / 1024 / 1024);
                int pos = text.indexOf('.');
                if (pos > 0 && pos < text.length() - 3) {
                    text = text.substring(0, pos + 3);
                }
                text = text + "MB" + "/" + msg.arg1 + "%";
                updateManager.progressText.setText(text);
                break;
            //下载完成，弹出安装提示框
            case 4:
                if (updateManager.progressDialog != null && updateManager.progressDialog.isShowing()) {
                    updateManager.progressDialog.dismiss();
                }

                // The listener hears 1 after installApk; in case 1 it hears -1 when an update was
                // offered.
                updateManager.installApk();

                if (updateManager.listener != null) {
                    updateManager.listener.onResult(1);
                }
                break;
            //下载过程出现异常
            case 5:
                updateManager.closeOutputStream();
                if (updateManager.progressDialog != null && updateManager.progressDialog.isShowing()) {
                    updateManager.progressDialog.dismiss();
                }
                updateManager.showRetryDialog();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
