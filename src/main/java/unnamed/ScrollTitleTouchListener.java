/*
 * Watches touches on the bookshelf's scrolling area and toggles a second panel as the first panel
 * crosses the line below the status bar and a 50 dp title. Only ACTION_MOVE does work: it reads
 * the first panel's position in the window and compares it with that line. The activity's scroll
 * flag records which side was last acted on, so each crossing flips visibility once. Returning
 * false leaves the event unconsumed, so the scrolling view still receives it.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evtevex.BookshelfActivity;

public class ScrollTitleTouchListener implements View.OnTouchListener {

    public ScrollTitleTouchListener(BookshelfActivity bookshelfActivity) {
        this.activity = bookshelfActivity;
    }

    final BookshelfActivity activity;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int[] locationInWindow = new int[2];
                BookshelfActivity.getFirstPanel(this.activity).getLocationInWindow(locationInWindow);

                int[] locationOnScreen = new int[2];
                BookshelfActivity.getFirstPanel(this.activity).getLocationOnScreen(locationOnScreen);

                Log.d("tyh", "--location--y:" + locationInWindow[1]);
                Log.d("tyh", "--location2--y:" + locationOnScreen[1]);
                Log.i("tyh", "ACTION_MOVE Y=" + BookshelfActivity.getScrollView(this.activity).getScrollY());
                if (BookshelfActivity.getSecondPanel(this.activity) != null && BookshelfActivity.getFirstPanel(activity) != null) {

                    Rect frame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    // The top of the visible display frame is taken as the status bar height in
                    // pixels.
                    int statusBarHeight = frame.top;

                    // 50 dp in pixels at the device density.
                    int titleHeight = RoundingMath.multiplyRounded(50.0F, activity.getResources().getDisplayMetrics().density);
                    Log.i("tyh", "statusBarHeight+titleHeight=" + (statusBarHeight + titleHeight));
                    int scrollY = BookshelfActivity.getScrollView(activity).getScrollY();

                    // A true flag is the state set after hiding; the panel shows once the first
                    // panel reaches the line. Example: density 2.0 gives titleHeight 100, and with
                    // a status bar of 50 the line is 150, so a panel top of 140 shows it and
                    // clears the flag.
                    if (BookshelfActivity.getScrollFlag(activity)) {
                        Log.i("tyh", "contentsTitleCntView.getTop Y=" + BookshelfActivity.getFirstPanel(activity).getTop());
                        // At exactly the boundary the panel shows; it hides only once the top is
                        // below the boundary.
                        if (locationInWindow[1] <= statusBarHeight + titleHeight) {
                            BookshelfActivity.getSecondPanel(activity).setVisibility(View.VISIBLE);
                            BookshelfActivity.setScrollFlag(activity,false);
                        }
                    }

                    // Runs after the block above in the same event but cannot undo it: after a
                    // show the top is still at or above the line, so the hide test fails.
                    if (!BookshelfActivity.getScrollFlag(activity)) {
                        if (locationInWindow[1] > statusBarHeight + titleHeight) {
                            BookshelfActivity.getSecondPanel(activity).setVisibility(View.GONE);
                            BookshelfActivity.setScrollFlag(activity,true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return false;
    }

}
