/*
 * Click handler for the update dialog's download action. With external storage mounted, it closes
 * the dialog, reads how many bytes are already downloaded, shows progress, moves the manager to
 * state 2 and reports -1 to the listener if one is set.
 */
package unnamed;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

class UpdateDownloadClickListener implements View.OnClickListener {
    final UpdateManager manager;

    UpdateDownloadClickListener(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public void onClick(View v) {
        // Without mounted storage only a toast is shown, and the update dialog stays open.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.manager.updateDialog.dismiss();
            this.manager.downloadedBytes = this.manager.getDownloadedLength();
            this.manager.showProgressDialog();
            this.manager.setState(2);
            if (this.manager.listener != null) {
                this.manager.listener.onResult(-1);
                return;
            }
            return;
        }
        Toast.makeText(this.manager.context, "未发现SD卡, 不能成功下载", Toast.LENGTH_SHORT).show();
    }
}
