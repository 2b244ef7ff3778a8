/*
 * Checks the bookmark list screen against rows written straight into BookmarkStore. bookmark()
 * adds each row as the player would, a few milliseconds after the row before it. bookmarkList()
 * reaches the list through the comic page and the user centre, then starts it with the intent the
 * centre sent. The tests click rows, long-click them to delete, and read the store back to check
 * the grouping per comic and the cap of ten bookmarks per comic.
 */
package com.evtevex.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtevex.BookshelfActivity;
import com.evtevex.NewBookMarkActivity;
import com.evtevex.TestSupport;
import com.evtevex.UserCenterActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.PlayerMode;

/** The bookmark list (J10) and the bookmark store it rests on. */
public class BookmarkJobsTest extends TestSupport {

    @Before
    public void logIn() {
        // A non-null whitelistState is the logged-in state; DownloadJobsTest shows a logout
        // clearing it to null.
        AppConfig.whitelistState = "13900000003";
    }

    /** A page bookmark as the player stores it, a few milliseconds after the one before. */
    private static int bookmark(String contentId, String chapterId, String chapterName, String pageNum) {
        try {
            // Both the real clock and the looper's clock move 5 ms between rows.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        Context context = RuntimeEnvironment.getApplication();
        BookmarkStore store = new BookmarkStore(context, 2);
        // The content id is passed twice, and the name, cover and link are fixed; only the chapter
        // and page vary. The returned int is what the cap test checks.
        int result = store.addRecord(contentId, contentId, "星港少年", chapterId, chapterName, "cover.png",
                "link", pageNum);
        store.close();
        return result;
    }

    /** Opens the bookmark list from the user centre, as the app does. */
    private NewBookMarkActivity bookmarkList() {
        UserCenterActivity centre = userCentre(comicPage());
        // The view with this id starts the bookmark list, as the check on the intent's class
        // confirms.
        centre.findViewById(2131296682).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(NewBookMarkActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewBookMarkActivity.class, intent).setup().get();
    }

    private static LinearLayout groups(NewBookMarkActivity list) {
        // This container holds one ListView per comic.
        return (LinearLayout) list.findViewById(2131296293);
    }

    /** The row of a chapter in a group's list, or -1. */
    private static int rowOf(ListView group, String chapterId) {
        for (int i = 0; i < group.getAdapter().getCount(); i++) {
            // Each row view carries a Map tag, and its chapterid entry identifies the row; getView
            // builds a fresh view on every call.
            if (chapterId.equals(((Map) group.getAdapter().getView(i, null, group).getTag()).get("chapterid"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aBookmarkOpensItsChapterAndAnotherIsDeleted() {
        bookmark("060000101", "060000101001", "[001]星港的早晨", "2");
        bookmark("060000101", "060000101002", "[002]货船来客", "0");
        NewBookMarkActivity list = bookmarkList();
        // Two bookmarks of one comic make one group of two rows.
        assertEquals(1, groups(list).getChildCount());
        ListView group = (ListView) groups(list).getChildAt(0);
        assertEquals(2, group.getAdapter().getCount());

        int first = rowOf(group, "060000101001");
        group.performItemClick(group.getAdapter().getView(first, null, group), first, first);
        Intent player = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PlayerMode.getInstance().getPlayerClass().getName(), player.getComponent().getClassName());
        assertEquals("060000101001", player.getStringExtra("chapterId"));
        // The intent carries the bookmark's page as stored, "2".
        assertEquals("2", player.getStringExtra("pageNum"));

        BookshelfActivity.resultPending = false;
        int second = rowOf(group, "060000101002");
        View row = group.getAdapter().getView(second, null, group);
        // The listener is called directly, as a long press would call it; the dialog view with
        // this id confirms the delete.
        group.getOnItemLongClickListener().onItemLongClick(group, row, second, second);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296424).performClick();
        // The adapter, the row lookup and the store each lose the row: 2 rows become 1.
        assertEquals(1, group.getAdapter().getCount());
        assertEquals(-1, rowOf(group, "060000101002"));
        BookmarkStore store = new BookmarkStore(list, 2);
        Cursor rows = store.queryAll();
        assertEquals(1, rows.getCount());
        rows.close();
        store.close();
    }

    @Test
    public void aBookmarkIsDeletedFromItsOwnComicsGroup() {
        bookmark("060000201", "060000201001", "[001]月下", "0");
        bookmark("060000101", "060000101001", "[001]星港的早晨", "0");
        NewBookMarkActivity list = bookmarkList();
        ListView first = (ListView) groups(list).getChildAt(0);
        ListView last = (ListView) groups(list).getChildAt(1);
        // Deleting the only row of group 0 removes the group itself; the other group's ListView
        // stays, the same object, now at index 0.
        first.getOnItemLongClickListener().onItemLongClick(first, first.getAdapter().getView(0, null, first), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296424).performClick();
        assertEquals(1, groups(list).getChildCount());
        assertEquals(last, groups(list).getChildAt(0));
    }

    @Test
    public void theStoreKeepsOneGroupPerComicAndTenBookmarksPerComic() {
        bookmark("060000101", "060000101001", "[001]星港的早晨", "0");
        bookmark("060000201", "060000201001", "[001]月下", "0");
        bookmark("060000101", "060000101002", "[002]货船来客", "0");
        for (int page = 1; page <= 9; page++) {
            // Nine bookmarks of chapter 003, at pages 1 to 9, each return 1.
            assertEquals(1, bookmark("060000101", "060000101003", "[003]夜航", String.valueOf(page)));
        }
        BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication(), 2);
        Cursor cursor = store.queryAllByContentSign();
        // runs counts, for each comic, how many separate stretches of rows it forms in the
        // cursor's order. A count of 1 for each comic means the rows come grouped by comic,
        // although 060000201 was added between two 060000101 rows.
        Map<String, Integer> runs = new HashMap<>();
        String last = null;
        while (cursor.moveToNext()) {
            String contentId = store.getContentId(cursor);
            if (!contentId.equals(last)) {
                runs.merge(contentId, 1, Integer::sum);
                last = contentId;
            }
        }
        cursor.close();
        assertEquals(Integer.valueOf(1), runs.get("060000101"));
        assertEquals(Integer.valueOf(1), runs.get("060000201"));

        Cursor comic = store.queryContent("060000101");
        // 060000101 was given 2 + 9 = 11 bookmarks, and 10 are kept.
        assertEquals(10, comic.getCount());
        comic.close();
        store.close();
    }
}
