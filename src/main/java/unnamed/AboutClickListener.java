/*
 * Sends feedback typed on the About screen. It checks the network, copies the input into the
 * activity's pending text, rejects empty or whitespace-only text, answers one special code with a
 * dialog, and otherwise submits only while the activity's dismissed flag is false.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evtevex.AboutActivity;
import com.evtevex.R;

public class AboutClickListener implements View.OnClickListener {
    final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutactivity) {
        activity = aboutactivity;
    }

    @Override
    public void onClick(View view) {
        // With no network only a toast shows; nothing else changes, not even the pending text.
        if (RequestManager.getNetworkKind(activity) == AppConstants.NETWORK_NONE) {
            String s = activity.getResources().getString(R.string.opened);
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            return;
        } else {
            AppConfig.isPaused = true;
            // Later checks read the text back from the activity, not from the field.
            AboutActivity.setPendingText(activity, AboutActivity.getFeedbackInput(activity).getText().toString());
            if (TextUtils.isEmpty(AboutActivity.getPendingText(activity))) {
                AboutActivity.showToastOf(activity, activity.getResources().getString(R.string.feedback_empty));
                return;
            }
            // Empty text and whitespace-only text get different messages; only whitespace-only
            // text also clears the field.
            if (AboutActivity.getPendingText(activity).trim().length() == 0) {
                AboutActivity.showToastOf(activity, activity.getResources().getString(R.string.feedback_blank));
                AboutActivity.getFeedbackInput(activity).setText("");
                return;
            }
            // The code is matched after trimming, shows pendingUrl and pendingTitle in a dialog,
            // and is never submitted.
            if (AboutActivity.getPendingText(activity).trim().equals("*#testchannel#*")) {
                String message = "cm =" + AppConfig.pendingUrl + ", scm = " + AppConfig.pendingTitle;
                AboutActivity.getFeedbackInput(activity).setText("");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setNegativeButton("\u53D6\u6D88", null);
                builder.show();
                return;
            }
            // dismissed is set before submitting and not cleared here, so later taps on the same
            // activity send nothing.
            if (!activity.dismissed) {
                activity.dismissed = true;
                // The first character exists because empty text returned earlier; text starting
                // with & gets a prefix before it is sent.
                if (AboutActivity.getPendingText(activity).substring(0, 1).trim().equals("&")) {
                    AboutActivity.setPendingText(activity, "\u53D1\u9001\uFF1A" + AboutActivity.getPendingText(activity));
                }
                AboutActivity.submitFeedbackOf(activity, AboutActivity.getPendingText(activity));
                return;
            }
        }
    }
}
