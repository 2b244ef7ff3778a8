/*
 * Holds one download row's views. DownloadAdapter.getView fills these fields and sets the holder
 * as the row's tag; the adapter reference is only stored.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
	final DownloadAdapter adapter;

	ViewHolder(DownloadAdapter downloadAdapter) {
		adapter = downloadAdapter;
	}

	TextView titleView;
	TextView sizeView;
	TextView percentView;
	Button statusButton;
	Button selectButton;
	ProgressBar waitingIndicator;
	ProgressBar sizeProgress;
	ProgressBar downloadProgress;
	ImageView previewView;
}
