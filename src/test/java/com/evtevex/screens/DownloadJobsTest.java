/*
 * Runs chapter downloads end to end against the portal stub. The comic page's select mode picks
 * chapters by grid position, and the download button queues them with the DownloadManager. The
 * tests follow each DownloadTask's state, the cache file at getChapterPath and the chapter's row
 * in DownloadDatabase. The download manager screen is then opened on the same tasks to open,
 * pause, resume, sort and delete them. State 0 marks a finished download and 1 a task queued
 * behind an open order; manager taps move a task between 3 and 2. In these tests, grid positions
 * 1, 2 and 3 are chapters 002, 003 and 004.
 */
package com.evtevex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.evtevex.BookshelfActivity;
import com.evtevex.DLManagerActivity;
import com.evtevex.R;
import com.evtevex.TestSupport;
import com.evtevex.UserCenterActivity;
import com.melvenia.loginlib.ui.LoginActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.CacheManager;
import unnamed.ClientUtils;
import unnamed.DataCodec;
import unnamed.DownloadDatabase;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.PlayerMode;

/** Downloading chapters from the comic page (J6) and the download manager (J7). */
public class DownloadJobsTest extends TestSupport {

    @Before
    public void logIn() {
        // Each test starts logged in as this number; the first test logs out and back in.
        AppConfig.whitelistState = "13900000002";
    }

    /** Opens the comic page, enters its select mode, picks the chapters at these grid positions and downloads them. */
    private BookshelfActivity download(int... positions) {
        BookshelfActivity page = comicPage();
        // chapterAdapterRef is set once the chapter list has loaded, and the clicks in select need
        // it.
        waitFor("the chapter list", () -> page.chapterAdapterRef != null);
        page.sortButtonFirst.performClick();
        return select(page, positions);
    }

    /** Picks the chapters at these grid positions of a comic page in select mode and downloads them. */
    private static BookshelfActivity select(BookshelfActivity page, int... positions) {
        GridView grid = chapterGrid(page);
        for (int position : positions) {
            // Each position's row view is built fresh by the adapter and clicked to pick it.
            page.chapterAdapterRef.getView(position, null, grid).performClick();
        }
        page.findViewById(R.id.chapterinfo_layout_buttom_download2).performClick();
        return page;
    }

    private static DownloadTask task(String chapterId) {
        // allTasks maps a content id to its task list; the loop returns null when the chapter has
        // no task yet.
        ArrayList tasks = (ArrayList) DownloadManager.getInstance(null, null).allTasks.get(AppConfig.contentId);
        for (Object task : tasks) {
            if (((DownloadTask) task).chapterId.equals(chapterId)) {
                return (DownloadTask) task;
            }
        }
        return null;
    }

    /** The stored tb_table row of a chapter, decoded, or null. */
    private static String[] row(BookshelfActivity page, String chapterId) {
        DownloadDatabase db = new DownloadDatabase(page);
        Cursor cursor = db.queryChapter(AppConfig.contentId, chapterId);
        String[] row = null;
        if (cursor.moveToFirst()) {
            // Each column is stored encoded and read back through DataCodec.decode: the name, the
            // total size and the download state.
            row = new String[] { DataCodec.decode(cursor.getString(cursor.getColumnIndex("chapterName"))),
                    DataCodec.decode(cursor.getString(cursor.getColumnIndex("DmhTotalSize"))),
                    DataCodec.decode(cursor.getString(cursor.getColumnIndex("DownloadState"))) };
        }
        cursor.close();
        db.close();
        return row;
    }

    /** Taps the download manager's row of this chapter. */
    private static void tap(GridView list, String chapterId) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Matching the item's chapterId makes the tap independent of the grid's order; nothing
            // happens when no row matches.
            if (((DownloadTask) list.getAdapter().getItem(row)).chapterId.equals(chapterId)) {
                list.getAdapter().getView(row, null, list).performClick();
                return;
            }
        }
    }

    @Test
    public void aPausedChapterResumedWhileLoggedOutAsksForTheLoginAndCompletesAfterIt() {
        List<Throwable> died = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from background threads are collected and checked to be empty at the
        // end; the previous handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            // Position 3 is the charged chapter, so a purchase dialog appears, and its order is
            // still open when 003 is added.
            BookshelfActivity page = download(3);
            waitFor("the purchase dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            select(page, 2);
            waitFor("the free chapter queued behind the open order", () -> task("060000101003") != null);
            DownloadTask waiting = task("060000101003");
            // The task is queued at 1, and a tap in the manager takes it to 3.
            assertEquals(1, waiting.state);
            DLManagerActivity manager = open(page, R.id.drawable_one, DLManagerActivity.class);
            GridView list = (GridView) manager.findViewById(R.id.dl_bookshelf_grid);
            tap(list, "060000101003");
            assertEquals(3, waiting.state);
            shadowOf(page).clearNextStartedActivities(); // the manager was started before
            UserCenterActivity centre = userCentre(page);
            // These two clicks log out, as the null whitelistState below shows; the 1.5 s idle
            // lets the posted logout work run.
            centre.findViewById(2131296684).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296678).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertNull(AppConfig.whitelistState);
            tap(list, "060000101004");
            tap(list, "060000101003");
            // While logged out, a tap on the task in state 3 takes it to 2 and starts the login
            // screen from the manager, without resuming the download.
            assertEquals(2, waiting.state);
            waitFor("the login screen", () -> shadowOf(manager).peekNextStartedActivityForResult() != null);
            Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            // The account is registered on the stub first; the wrong password must leave the login
            // screen open with the stub's error toast.
            registerUser("13900000010", "secret10");
            type(login, com.melvenia.loginlib.R.id.edt_phone_num, "13900000010");
            type(login, com.melvenia.loginlib.R.id.edt_password, "wrong10");
            login.findViewById(com.melvenia.loginlib.R.id.btn_login).performClick();
            waitFor("the failed login", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
            type(login, com.melvenia.loginlib.R.id.edt_password, "secret10");
            login.findViewById(com.melvenia.loginlib.R.id.btn_login).performClick();
            waitFor("the login", login::isFinishing);
            // A successful login stores the number in whitelistState and sets the state setting in
            // the BookmarkStore opened with 4.
            assertEquals("13900000010", AppConfig.whitelistState);
            BookmarkStore settings = new BookmarkStore(page, 4);
            assertEquals("true", settings.getSetting(BookmarkStore.stateColumn));
            settings.close();
            shadowOf(page).clearNextStartedActivities(); // the manager and the login screen were started before
            ClientUtils.lastCallTime = 0; // a user's second tap on 用户 comes later than 0.8 s
            userCentre(page);

            tap(list, "060000101003");
            // Two taps from state 2; the wait ends only on a finished download, and the file is
            // then checked to be non-empty.
            tap(list, "060000101003");
            waitFor("the resumed download", () -> waiting.state == 0);
            assertTrue(new File(CacheManager.getChapterPath(AppConfig.contentId, "060000101003")).length() > 0);
            assertTrue(died.toString(), died.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A login that fails on the network reports to the bare comic page that the download manager hands on. */
    @Test
    public void aFailedLoginReportedToABareComicPageShowsTheAppsMessage() {
        // The activity is constructed directly, with no lifecycle run, and given a null response.
        new BookshelfActivity().response(null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoFreeChaptersDownloadToTheirFilesAndRows() {
        BookshelfActivity page = download(1, 2);
        // Both tasks must exist before their states are read, because task() returns null until a
        // chapter is queued.
        waitFor("both downloads", () -> task("060000101002") != null && task("060000101003") != null
                && task("060000101002").state == 0 && task("060000101003").state == 0);
        for (String chapterId : new String[] { "060000101002", "060000101003" }) {
            File file = new File(CacheManager.getChapterPath(AppConfig.contentId, chapterId));
            String[] row = row(page, chapterId);
            // The stored total size equals the written file's length, and the stored download
            // state reads "false" for a finished chapter.
            assertEquals(String.valueOf(file.length()), row[1]);
            assertTrue(file.length() > 0);
            assertEquals("false", row[2]);
        }
        assertEquals("[002]货船来客", row(page, "060000101002")[0]);
        // 003 is still authorised through the portal before it is downloaded.
        assertTrue(requested("/portal/services/auth/sub/xml?&objectID=060000101003"));
    }

    @Test
    public void theDownloadManagerListsOpensPausesResumesSortsAndDeletesTheDownloads() {
        // Requests made before this point are skipped later, by counting only from this index.
        int sent = portal.requests().size();
        BookshelfActivity page = download(1, 3);
        waitFor("the purchase dialog of the charged chapter", () -> task("060000101002") != null
                && task("060000101002").state == 0 && ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog view with this id asks for the order; the stub leaves it unpaid, and the app
        // shows a toast.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296333).performClick();
        waitFor("the unpaid order", () -> "网络连接异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("/portal/services/order/spr?contentCode=060000101004"));
        DownloadTask charged = task("060000101004");
        // The refused order leaves the charged task at 2 with an empty or missing file;
        // File.length() is 0 in both cases.
        assertEquals(2, charged.state);
        assertEquals(0, new File(CacheManager.getChapterPath(AppConfig.contentId, "060000101004")).length());

        // sortMode is static, so it is set before the manager opens to fix the starting order.
        DLManagerActivity.sortMode = 0;
        DLManagerActivity manager = open(page, R.id.drawable_one, DLManagerActivity.class);
        GridView list = (GridView) manager.findViewById(R.id.dl_bookshelf_grid);
        // The manager lists two tasks: 002 downloaded and 004 still counted as downloading.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("已下载1话", manager.downloadedCountView.getText().toString());
        assertEquals("下载中1话", manager.downloadingCountView.getText().toString());

        // The charged chapter may sit at either row: row is its index, and 1 - row is the other
        // chapter's.
        int row = ((DownloadTask) list.getAdapter().getItem(0)).chapterId.equals("060000101004") ? 0 : 1;
        // Tapping the downloaded chapter opens the player with its cache file path as the link.
        list.getAdapter().getView(1 - row, null, list).performClick();
        Intent player = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(PlayerMode.getInstance().getPlayerClass().getName(), player.getComponent().getClassName());
        assertEquals(CacheManager.getChapterPath(AppConfig.contentId, "060000101002"), player.getStringExtra("link"));
        // Taps move the charged task from 2 to 3 and back to 2, while the downloaded task stays at
        // 0.
        list.getAdapter().getView(row, null, list).performClick();
        assertEquals(3, charged.state);
        assertEquals(0, task("060000101002").state);
        list.getAdapter().getView(row, null, list).performClick();
        assertEquals(2, charged.state);
        // Counted from sent, the first authorisation of 004 comes from the download and the second
        // from the tap that moved it back to 2.
        waitFor("the charged chapter's second authorisation", () -> portal.requests()
                .subList(sent, portal.requests().size()).stream()
                .filter(r -> r.startsWith("/portal/services/auth/sub/xml?&objectID=060000101004")).count() == 2);

        // With two rows, the sort tap moves the former top row's text to row 1.
        String top = ((TextView) list.getAdapter().getView(0, null, list).findViewById(2131296513)).getText().toString();
        manager.findViewById(R.id.dl_bookshelf_sort_layout).performClick();
        assertEquals(top, ((TextView) list.getAdapter().getView(1, null, list).findViewById(2131296513)).getText().toString());

        // Edit, the select control, then delete removes both downloads, with their files and
        // database rows.
        manager.findViewById(R.id.dl_bookshelf_edit).performClick();
        manager.findViewById(R.id.dl_select_mode).performClick();
        manager.findViewById(R.id.dl_bookshelf_delete).performClick();
        waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("已下载0话", manager.downloadedCountView.getText().toString());
        assertFalse(new File(CacheManager.getChapterPath(AppConfig.contentId, "060000101002")).exists());
        assertEquals(null, row(page, "060000101002"));
        assertEquals(null, row(page, "060000101004"));
    }
}
