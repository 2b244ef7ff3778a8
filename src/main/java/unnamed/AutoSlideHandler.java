/*
 * Drives the dialog's cover carousel on a timer: each message 1 advances the flipper one page,
 * wraps the dialog's page counter and re-posts itself 5000 ms later, so the loop keeps running
 * until the dialog removes message 1.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtevex.R;

class AutoSlideHandler extends Handler {
    final ExitRecommendDialog exitDialog;

    AutoSlideHandler(ExitRecommendDialog exitRecommendDialog) {
        this.exitDialog = exitRecommendDialog;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // The counter cycles 0..pageCount-1; with pageCount 3 it goes 0, 1, 2, 0.
                this.exitDialog.currentPage++;
                if (this.exitDialog.currentPage > this.exitDialog.pageCount - 1) {
                    this.exitDialog.currentPage = 0;
                }
                this.exitDialog.slideToNext();
                this.exitDialog.indicatorOne.setBackgroundResource(R.drawable.book_shelf_point_p);
                this.exitDialog.indicatorTwo.setBackgroundResource(R.drawable.book_shelf_point_r);

                this.exitDialog.handler.sendEmptyMessageDelayed(1, 5000L);
                break;
        }
        super.handleMessage(message);
    }
}
