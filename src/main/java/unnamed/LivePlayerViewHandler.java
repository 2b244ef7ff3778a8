/*
 * Performs UI work for the live player view, chosen by message.what: it shows or hides the
 * progress bar, shows toasts, opens the wait and error dialogs, swaps in a loaded image, ends the
 * chapter and switches to the header view. Every message first goes through the activity's
 * skipNextResult flag, which can discard one message. Some cases need extra data from the sender:
 * obj must be a String or an ImageView, and arg1 picks the error text.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtevex.R;
import com.evtevex.view.ComicLivePlayerView;

public class LivePlayerViewHandler extends Handler {
    final ComicLivePlayerView view;

    /**
     * Calling super() with no Looper binds the handler to the looper of the thread that builds it,
     * so it must be created on a thread that has one.
     */
    public LivePlayerViewHandler( ComicLivePlayerView view) {
        super();
        this.view = view;
    }

    /**
     * The first message after an exit request is dropped, and dropping it clears the flag. Only
     * one message is swallowed per request.
     */
    @Override
    public void handleMessage( Message message) {
        if(this.view.activity.skipNextResult) {
            this.view.activity.skipNextResult = false;
            return;
        }

        // Values of what that no case lists fall through the switch and do nothing.
        switch(message.what) {
            case 0: {
                // Message 0 hides the progress bar and message 1 shows it.
                if(this.view.progressBar.getVisibility() == View.VISIBLE) {
                    this.view.progressBar.setVisibility(View.INVISIBLE);
                }

                break;
            }
            case 1: {
                if(this.view.progressBar.getVisibility() != View.VISIBLE) {
                    this.view.progressBar.setVisibility(View.VISIBLE);
                }

                break;
            }
            case 11: {
                // Message 11 shows message.obj, which must be a String, as a short toast.
                Toast.makeText(this.view.activity, ((String)message.obj), Toast.LENGTH_SHORT).show();
                break;
            }
            case 102: {
                // Hides the progress bar the same way message 0 does, then opens the wait dialog.
                if(this.view.progressBar.getVisibility() == View.VISIBLE) {
                    this.view.progressBar.setVisibility(View.INVISIBLE);
                }

                ComicLivePlayerView.openWaitDialog(this.view);
                break;
            }
            case 103: {
                if(this.view.progressBar.getVisibility() == View.VISIBLE) {
                    this.view.progressBar.setVisibility(View.INVISIBLE);
                }

                // Only the stored dialog reference is cleared. The dialog itself is not dismissed
                // here.
                ComicLivePlayerView.setWaitDialog(this.view, ((CustomDialog)null));
                break;
            }
            case 104: {
                // The play log is recorded and info.xml loaded first, so the toast text reads
                // AppConfig.contentName and chapterName only after that call.
                this.view.recordPlayLog();
                ClientUtils.loadConfig(this.view.activity, "info.xml");
                String text = AppConfig.contentName + "\u300a " + AppConfig.chapterName + "\u300b阅读完毕，返回列表页";
                Toast.makeText(this.view.activity, text, Toast.LENGTH_SHORT).show();
                // The toast is queued before the activity finishes, and it stays on screen after
                // the activity closes.
                this.view.activity.finishPlay(true);
                break;
            }
            case 711: {
                // message.obj must be an ImageView. Its tag is applied only if it holds a
                // Drawable.
                ImageView imageView = (ImageView)message.obj;
                // If the tag is not a Drawable, the ImageView is left unchanged.
                Object tag = imageView.getTag();
                if(tag != null && tag instanceof Drawable) {
                    imageView.setImageDrawable(((Drawable)tag));
                }

                break;
            }
            case 1004: {
                // The flag is checked here and again before the dialog opens. If either check
                // finds it set, the error is dropped and the flag is not cleared.
                if(this.view.activity.skipNextResult) {
                    return;
                }

                String text;
                // arg1 -1 uses the text in the message and falls back to R.string.open when it is
                // null or empty. arg1 0 uses R.string.opened. Any other value uses R.string.open.
                if(message.arg1 == -1) {
                    text = (String)message.obj;
                    if(text == null || text.length() == 0) {
                        text = this.view.activity.getResources().getString(R.string.open);
                    }
                }
                else if(message.arg1 == 0) {
                    text = this.view.activity.getResources().getString(R.string.opened);
                }
                else {
                    text = this.view.activity.getResources().getString(R.string.open);
                }

                if(this.view.activity.skipNextResult) {
                    return;
                }

                ComicLivePlayerView.openErrorDialog(this.view, text);
                break;
            }
            case 1006: {
                this.view.player.setPlaying(true);
                // Switches the activity content to the header view and marks view state 4.
                this.view.activity.setContentView(this.view.headerView);
                this.view.activity.state = 4;
                break;
            }
        }

    }
}
