/*
 * Links the page seek bar to the reader menu. Dragging shows the page bubble and each progress
 * change moves it. On release, the bubble and panels hide and the activity seeks to the zero-based
 * progress.
 */
package unnamed;

import android.widget.SeekBar;

class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final ReaderMenu menu;

   PageSeekBarListener(ReaderMenu menu) {
      this.menu = menu;
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      this.menu.updatePreview();
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
      this.menu.showPreview();
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      this.menu.hidePreview();
      this.menu.hideControls();
      // The bar spans 0 to count-1, so the progress is already a zero-based page index.
      this.menu.activity.seekToPage(seekBar.getProgress());
   }
}
