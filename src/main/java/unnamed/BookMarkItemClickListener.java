/*
 * Opens the chapter behind a tapped bookmark row. The row's tag map supplies chapterid,
 * chaptername, pagenum, image and contentname. The download database supplies the chapter's
 * encoded DownloadState, and the cache manager supplies a local path. Only when that file exists
 * and the decoded state is not true does the free-chapter opener get the local path. Every other
 * case goes through openChapter with the row's data.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evtevex.NewBookMarkActivity;

import java.io.File;
import java.util.HashMap;

public class BookMarkItemClickListener implements OnItemClickListener {
	
	final NewBookMarkActivity activity;
	
	public BookMarkItemClickListener(NewBookMarkActivity act) {
		activity = act;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> info = (HashMap<String, String>) view
				.getTag();
		// Starts as true, so a chapter with no database row is handled as downloaded.
		boolean isDown = true;

		DownloadDatabase dbHelper = new DownloadDatabase(activity);
		Cursor cr = dbHelper.queryChapter(AppConfig.contentId,
				(String) info.get("chapterid"));
		if (cr.getCount() > 0 && cr.moveToPosition(0)) {
			// DownloadState is stored encoded. Anything other than "true", ignoring case, parses
			// to false.
			isDown = Boolean.parseBoolean(DataCodec.decode(cr.getString(cr
					.getColumnIndex("DownloadState"))));
		}
		String path = CacheManager.getChapterPath(AppConfig.contentId,
				(String) info.get("chapterid"));
		if (path != null) {
			File file = new File(path);

			if ((file != null) && file.exists()) {
				// isDown is false in this branch, so the final argument passed is 0.
				if (!isDown) {
					NewBookMarkActivity.getHelper(activity).openFreeChapter(AppConfig.contentName,
							(String) info.get("chapterid"),
							(String) info.get("chaptername"),
							(String) info.get("pagenum"), path, isDown ? 1 : 0);
				} else {
					NewBookMarkActivity.getHelper(activity).openChapter((String) info.get("pagenum"),
							(String) info.get("chaptername"),
							(String) info.get("chapterid"), position + "",
							(String) info.get("image"),
							(String) info.get("contentname"), false, isDown ? 1 : 0);
				}

			} else {
				// The path is known but no file is there, so this is handled like the null-path
				// branch.
				NewBookMarkActivity.getHelper(activity).openChapter((String) info.get("pagenum"),
						(String) info.get("chaptername"),
						(String) info.get("chapterid"), position + "",
						(String) info.get("image"),
						(String) info.get("contentname"), false, isDown ? 1 : 0);
			}

		} else {
			NewBookMarkActivity.getHelper(activity).openChapter((String) info.get("pagenum"),
					(String) info.get("chaptername"),
					(String) info.get("chapterid"), position + "",
					(String) info.get("image"),
					(String) info.get("contentname"), false, isDown ? 1 : 0);
		}

		// The cursor and the helper are closed only after the chosen opener has returned.
		cr.close();
		dbHelper.close();
	}
}
