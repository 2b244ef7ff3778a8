/*
 * Handles request results for AboutActivity. Both failure callbacks first clear the activity's
 * dismissed flag and close its dialog if one exists, then post a numbered message to the
 * activity's handler. The success callback only saves the userID header read from an HttpRequest
 * response.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import com.evtevex.AboutActivity;
import com.evtevex.R;

public class AboutActivityCallback implements RequestResultListener {

    final AboutActivity activity;

    public AboutActivityCallback(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataCode(Object resp, int code) {
        Log.w("ceshi", "onDownloadError");
        // The dismissed flag is cleared before dismiss() runs, so any dismiss handling on the
        // activity sees it as false.
        if (!(AboutActivity.getDialog(activity) == null)) {
            activity.dismissed = false;
            AboutActivity.getDialog(activity).dismiss();
        }
        // Code 6 posts nothing. Codes 1, 2 and 3 post message 2 with toast_auth_failed in arg1,
        // and any other code posts it with toast_download_failed. For example, code 2 gives
        // toast_auth_failed.
        if (!(code == 6)) {
            int msgId = -1;
            if (((code == 1) || (code == 2)) || (code == 3)) {
                msgId = R.string.toast_auth_failed;
            } else {
                msgId = R.string.toast_download_failed;
            }
            Message message = new Message();
            message.what = 2;
            message.arg1 = msgId;
            AboutActivity.getHandler(activity).sendMessage(message);
        }
    }

    @Override
    public void onData(Object resp) {
        // Only an HttpRequest response is used. Any other response type is ignored.
        if (resp instanceof HttpRequest) {
            ClientUtils.saveUserId(ClientUtils.getHeaderValue((HttpRequest) resp, "userID", activity));
        }
    }

    @Override
    public void onError(Object resp) {
        if (!(AboutActivity.getDialog(activity) == null)) {
            activity.dismissed = false;
            AboutActivity.getDialog(activity).dismiss();
        }
        LinkInfo info = new LinkInfo();
        if (resp instanceof LinkInfo) {
            info = (LinkInfo) resp;
        }
        // Message 1 is sent only when the trimmed name equals the fixed string. Any other name
        // sends message 4.
        if (!(info == null) && info.name.trim().equals("000000")) {
            AboutActivity.getHandler(activity).sendEmptyMessage(1);
        } else {
            AboutActivity.getHandler(activity).sendEmptyMessage(4);
        }
    }
}
