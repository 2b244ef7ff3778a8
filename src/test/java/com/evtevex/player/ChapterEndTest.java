/*
 * Pages through the bundled first chapter to its last page and waits for the recommendation
 * request the player makes there. A forward tap then opens the chapter-end dialog, and its
 * next-chapter link hands the chapter over to the shelf activity and finishes the player.
 */
package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevex.BookshelfActivity;
import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20: past the last page the chapter-end dialog offers the next chapter (recommend endpoint) and goes there. */
public class ChapterEndTest extends PlayerTestSupport {

    @Test
    public void theChapterEndDialogGoesToTheNextChapter() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        turnTo(player, 1);
        // Position 2 is the third of three pages, the chapter's last.
        turnTo(player, 2);
        // the last page asks for the neighbours of the chapter
        waitFor("the recommendation", () -> P2fPlayerActivity.getChapterInfo(player) != null);
        // The request carries the current chapter's id as categoryId.
        assertTrue(portal.requests().contains("/portal/services/lastpage/recommend?categoryId=060000101001"));

        // A tap at 0.9 goes forward; past the last page it opens the dialog instead of turning.
        tap(player.pageView.getChildAt(0), 0.9f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView next = (TextView) dialog.findViewById(R.id.rcs_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The next chapter's name comes from the recommendation answer.
        assertTrue(next.getText().toString().contains("[002]货船来客"));
        next.performClick();

        // opened at the first start, the player hands the next chapter to the shelf and closes
        Intent shelf = shadowOf(player).getNextStartedActivity();
        // The started intent must target the shelf activity and carry the next chapter's id and
        // name.
        assertEquals(BookshelfActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("060000101002", shelf.getStringExtra("chapterId"));
        assertEquals("[002]货船来客", shelf.getStringExtra("chapterName"));
        // The player finishes itself once it has handed the chapter over.
        assertTrue(player.isFinishing());
    }
}
