/*
 * Opens or fetches a chapter when a bookshelf item is clicked. If the clicked id is the catalogue
 * already open, saved AppConfig values go straight to host.launchReader. Otherwise the chapter's
 * stored download state sets host.pageStart. An existing local chapter file is then opened
 * directly when pageStart is 0. In every other case a loading dialog is shown and request 23 is
 * sent with a BookItem that carries the download parameters and is kept in host.currentRequest.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;

import java.io.File;

class BookDownloadClickListener implements View.OnClickListener {

    final BookshelfPurchaseHelper host;

    final String bookId;

    final String image;

    final String pageNum;

    final String chapterName;

    BookDownloadClickListener(BookshelfPurchaseHelper host, String bookId, String image, String pageNum, String chapterName) {
        this.host = host;
        this.bookId = bookId;
        this.image = image;
        this.pageNum = pageNum;
        this.chapterName = chapterName;
    }

    @Override
    public void onClick(View v) {
        DownloadParams downloadParams = new DownloadParams();
        // The open catalogue is launched with the saved session values; the chapterName
        // given to this listener is not used.
        if (bookId.equals(AppConfig.currentCatalogueId)) {
            downloadParams.comicId = AppConfig.contentId;
            downloadParams.contentId = AppConfig.contentId;
            downloadParams.contentName = AppConfig.contentName;
            downloadParams.chapterId = AppConfig.currentCatalogueId;
            downloadParams.chapterName = AppConfig.chapterName;
            downloadParams.link = AppConfig.comicAssetPath;
            downloadParams.image = image;
            downloadParams.pageNum = pageNum;
            // playWay is set only on this path. The request paths below leave it unset.
            downloadParams.playWay = String.valueOf(1);
            host.launchReader(downloadParams);
        }
        else {
            DownloadDatabase dstore = new DownloadDatabase(host.context);
            Cursor cur = dstore.queryChapter(AppConfig.contentId, bookId);
            // validState defaults to true, so a chapter with no stored row counts as true.
            // Otherwise the stored DownloadState is decoded and parsed, and any text other than
            // "true" (case ignored) gives false.
            boolean validState = true;
            if ((cur.getCount() <= 0) || !cur.moveToPosition(0)) validState = true;
            else {
                String state = DataCodec.decode(cur.getString(cur.getColumnIndex("DownloadState")));
                validState = Boolean.parseBoolean(state);
            }
            // A true state gives pageStart 1 and false gives 0. The local file below is opened
            // only when pageStart is 0.
            if (validState) host.pageStart = 1;
            else host.pageStart = 0;
            // The cursor and database are closed before branching, so every later path has already
            // released them.
            cur.close();
            dstore.close();
            String chapterPath = CacheManager.getChapterPath(AppConfig.contentId, bookId);
            if (!(chapterPath == null)) {
                String validPath = chapterPath;
                File file = new File(validPath);
                // Example: the chapter file exists and the stored state was "false", so pageStart
                // is 0 and the chapter opens from validPath with no request. If the file is
                // missing or the state was true, the request path runs instead.
                if ((!(file == null)) && file.exists() && (host.pageStart == 0))
                    host.openFreeChapter(AppConfig.contentName, bookId, chapterName, pageNum, validPath, host.pageStart);
                else {
                    BookItem item = new BookItem(new ValueHolder());
                    item.objectId = bookId == null ? "" : bookId;
                    item.language = "cn";
                    host.showLoading("\u6b63\u5728\u8bf7\u6c42\u6570\u636e...", true, true, false, false);
                    downloadParams.comicId = AppConfig.contentId;
                    downloadParams.contentId = AppConfig.contentId;
                    downloadParams.contentName = AppConfig.contentName;
                    downloadParams.chapterId = bookId;
                    downloadParams.chapterName = chapterName;
                    downloadParams.link = null;
                    downloadParams.image = image;
                    downloadParams.pageNum = pageNum;
                    item.setValue(downloadParams);
                    // The pending item is stored on the host before the request goes out.
                    host.currentRequest = item;
                    host.sendRequest(23, 0, item);
                }
            }
            else {
                // With no cached path the same request is built and sent. Unlike the branch above,
                // this path also sets AppConfig.isPaused afterwards.
                BookItem item = new BookItem(new ValueHolder());
                item.objectId = bookId == null ? "" : bookId;
                item.language = "cn";
                host.showLoading("\u6b63\u5728\u8bf7\u6c42\u6570\u636e...", true, true, false, false);
                downloadParams.comicId = AppConfig.contentId;
                downloadParams.contentId = AppConfig.contentId;
                downloadParams.contentName = AppConfig.contentName;
                downloadParams.chapterId = bookId;
                downloadParams.chapterName = chapterName;
                downloadParams.link = null;
                downloadParams.image = image;
                downloadParams.pageNum = pageNum;
                item.setValue(downloadParams);
                host.currentRequest = item;
                host.sendRequest(23, 0, item);
                AppConfig.isPaused = true;
            }
        }
    }
}
