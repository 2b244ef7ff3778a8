/*
 * Handles player messages, on the main looper by default. 4 starts the player with the String
 * payload unless skipNextResult is set. 12 shows contentView, makes it the overlay and sets state
 * 2. 3 sets the canvas view's state to 2 when it exists. Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtevex.ComiclivePlayerActivity;

public class PlayerHandler extends Handler {
    final ComiclivePlayerActivity activity;

    public PlayerHandler(ComiclivePlayerActivity playeractivity) {
        // The main looper makes handleMessage run on the UI thread, where setContentView must be
        // called.
        this(playeractivity, Looper.getMainLooper());
    }

    public PlayerHandler(ComiclivePlayerActivity playeractivity, Looper looper) {
        super(looper);
        activity = playeractivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 4:
                if (!activity.skipNextResult) {
                    activity.startPlayer((String) message.obj, 0);
                    return;
                }
                break;

            case 12:
                activity.setContentView(activity.contentView);
                activity.overlayView = activity.contentView;
                activity.state = 2;
                break;

            case 3:
                if (activity.canvasView != null) {
                    activity.canvasView.setState(2);
                    return;
                }
                break;
        }
    }
}
