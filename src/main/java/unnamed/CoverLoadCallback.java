/*
 * Receives a finished cover load for one book slot: stores the drawable as the image view's tag,
 * posts the actual display to the dialog's handler, and hides that slot's progress view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class CoverLoadCallback implements ImageLoadListener {
    final ExitRecommendDialog exitDialog;
    final View targetView;

    CoverLoadCallback(ExitRecommendDialog exitRecommendDialog, View progressBar) {
        this.exitDialog = exitRecommendDialog;
        this.targetView = progressBar;
    }

    @Override
    public void onImageLoaded(Drawable image, ImageView target, String path, boolean downloaded, int pageIndex) {
        target.setTag(image);
        //将取到的封面显示到UI界面
        exitDialog.handler.post(new CoverImageRunnable(this, target, image));

        targetView.setVisibility(View.GONE);
    }
}
