/*
 * Handles a click on a catalogue item by choosing whether its chapter opens from the local cache
 * or is fetched over the network. The item's categoryId becomes the chapter id. The stored
 * DownloadState of that chapter in DownloadDatabase sets the activity's current type: 1 for a true
 * state, else 0. Only type 0 with an existing cached file opens locally through
 * pageController.openFreeChapter. Every other case shows the loading message, fills a
 * DownloadParams, clears BookshelfPurchaseHelper.isLocalMode, sends request 23 with the book,
 * posts message 37 and sets AppConfig.isPaused.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;

import com.evtevex.BookshelfActivity;

import java.io.File;

public class ChapterOpenClickListener implements View.OnClickListener {
    final BookshelfActivity activity;
    final String title;
    final ComicInfo item;

    /**
     * Keeps the activity, the clicked item and the title; the title becomes chapterName of any
     * request and the title passed to openFreeChapter.
     */
    public ChapterOpenClickListener(BookshelfActivity activity, ComicInfo item, String title) {
        super();
        this.activity = activity;
        this.item = item;
        this.title = title;
    }

    /**
     * Picks local or network reading for one catalogue item. Clicks are ignored once exit has been
     * requested.
     */
    @Override
    public void onClick(View view) {
        if(this.activity.exitRequested) {
            return;
        }

        // A missing categoryId becomes an empty string. The book title carries the category id
        // from here on.
        String categoryId = ((String)this.item.extras.get("categoryId"));
        BookItem book = new BookItem(new ValueHolder());
        if(categoryId == null) {
            categoryId = "";
        }

        book.objectId = categoryId;
        // Every book built here carries language "cn".
        book.language = "cn";
        DownloadDatabase database = new DownloadDatabase(this.activity);
        // Looks up the stored row for this content id and chapter id.
        Cursor cursor = database.queryChapter(AppConfig.contentId, book.objectId);
        // without a stored row the state counts as true
        String downloadState = "true";
        // Only the first matching row is read. Its DownloadState was stored as DataCodec text, so
        // it is decoded before parsing.
        if(cursor.getCount() > 0 && (cursor.moveToPosition(0))) {
            downloadState = DataCodec.decode(cursor.getString(cursor.getColumnIndex("DownloadState")));
        }

        // parseBoolean is false for null or any text but "true" in any case, so such rows give
        // type 0.
        if(Boolean.parseBoolean(downloadState)) {
            BookshelfActivity.setCurrentType(this.activity, 1);
        }
        else {
            BookshelfActivity.setCurrentType(this.activity, 0);
        }

        // The cursor and database are closed only after the state has been read.
        cursor.close();
        database.close();
        // A null path means there is no cache location for this chapter, which always leads to the
        // network branch below.
        String cachePath = CacheManager.getChapterPath(AppConfig.contentId, book.objectId);
        if(cachePath != null) {
            File file = new File(cachePath);
            // The cached file is opened only when it exists and the current type is 0. Otherwise
            // the chapter is requested over the network.
            if(file != null && (file.exists()) && (BookshelfActivity.getCurrentType(this.activity)==0)) {
                // The type passed here is always 0, since the condition has just checked it.
                this.activity.pageController.openFreeChapter(AppConfig.contentName, book.objectId, this.title, "0", cachePath, BookshelfActivity.getCurrentType(this.activity));
            }
            else {
                this.activity.pageController.showLoading("正在请求数据...", true, true, false, false);
                // Same request as in the no-cache branch: start page "0", no local path, pause
                // flag set.
                DownloadParams params = new DownloadParams();
                params.comicId = AppConfig.contentId;
                params.contentId = AppConfig.contentId;
                params.contentName = AppConfig.contentName;
                params.chapterId = book.objectId;
                params.chapterName = this.title;
                params.link = null;
                params.image = this.item.url;
                params.pageNum = "0";
                // setValue attaches the params before sendRequest receives the book, so the
                // request carries this chapter.
                book.setValue(params);
                BookshelfPurchaseHelper.isLocalMode = false;
                this.activity.pageController.sendRequest(23, 0, book);
                this.activity.pageController.uiHandler.sendEmptyMessage(37);
                AppConfig.isPaused = true;
            }
        }
        else {
            // No cache path at all, so the chapter is always requested.
            this.activity.pageController.showLoading("正在请求数据...", true, true, false, false);
            DownloadParams params = new DownloadParams();
            params.comicId = AppConfig.contentId;
            params.contentId = AppConfig.contentId;
            params.contentName = AppConfig.contentName;
            params.chapterId = book.objectId;
            params.chapterName = this.title;
            params.link = null;
            params.image = this.item.url;
            params.pageNum = "0";
            book.setValue(params);
            BookshelfPurchaseHelper.isLocalMode = false;
            // The request goes out first, message 37 follows on the UI handler, and the pause flag
            // is set last.
            this.activity.pageController.sendRequest(23, 0, book);
            this.activity.pageController.uiHandler.sendEmptyMessage(37);
            AppConfig.isPaused = true;
        }

    }
}
