/*
 * Reads the bundled chapter to its third page, leaves through the exit dialog, and checks both
 * records of the position: the portal stub's watch report and the bookmark store row. It then
 * reopens the chapter from the comic page's continue button and waits for the same page.
 */
package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import com.evtevex.BookshelfActivity;

import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.DataCodec;

/** J19: leaving the player records the page (system bookmark and watch report); the chapter reopens there. */
public class ProgressTest extends PlayerTestSupport {

    @Test
    public void progressIsRecordedAndTheChapterReopensThere() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        turnTo(player, 1);
        turnTo(player, 2);
        // Back raises the exit dialog, and its leave button finishes the player.
        pressBack(player);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_leave).performClick();
        assertTrue(player.isFinishing());
        // The report counts pages from 1: index 2 is page 3 of 3.
        waitFor("the watch report", () -> portal.requests().contains(
                "/portal/services/onlinewatchx/owx?contentCode=060000101&contentPage=3&watchPage=3"));

        BookmarkStore store = new BookmarkStore(player, 1);
        Cursor cursor = store.queryContent(AppConfig.contentId);
        assertTrue(cursor.moveToFirst());
        String page = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("pagenum")));
        cursor.close();
        store.close();
        // The stored pagenum is the 0-based index, "2" for the third page.
        assertEquals("2", page);

        // the comic page's "continue" opens the bundled chapter at the recorded page
        BookshelfActivity shelf = comicPage();
        assertEquals(View.VISIBLE, shelf.followButton.getVisibility());
        shelf.followButton.performClick();
        P2fPlayerActivity reopened = openP2f(shadowOf(shelf).getNextStartedActivityForResult().intent);
        // The reopened player moves to the stored index 2.
        waitFor("the recorded page", () -> reopened.getPagePosition() == 2);
        assertEquals("3/3", reopened.pageIndicator.getText().toString());
    }
}
