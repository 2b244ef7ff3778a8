/*
 * Click handler for a bookmark dialog's confirm button. It dismisses the dialog, then asks the
 * activity to delete the bookmark. The bookmark is given by the chapter id, name, page number and
 * list position captured at construction, with the value 2 passed alongside.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.NewBookMarkActivity;

public class BookMarkConfirmListener implements OnClickListener {

	final NewBookMarkActivity activity;
	final AlertDialog dialog;

	final String chapterId;
	final String chapterName;
	final String pageNum;
	final int position;
	
	public BookMarkConfirmListener(NewBookMarkActivity act, AlertDialog dlg, String id, String name, String num, int pos) {
		activity = act;
		dialog = dlg;
		
		chapterId = id;
		chapterName = name;
		pageNum = num;
		position = pos;
	}
	public void onClick(View v) {
		dialog.dismiss();
		NewBookMarkActivity.deleteBookmarkFor(activity, activity, chapterId,
				chapterName, pageNum, 2 , position);
	}
	
}
