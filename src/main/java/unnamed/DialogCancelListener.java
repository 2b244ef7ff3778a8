/*
 * Click listener that cancels the AlertDialog it was given. The cancel also fires that dialog's
 * cancel listener, if one is set.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {

	final CatalogueGridAdapter owner;
	final AlertDialog dialog;

	DialogCancelListener(CatalogueGridAdapter adapter, AlertDialog dialog) {
		owner = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		dialog.cancel();
	}
}
