/*
 * Checks the bookmark round trip in the P2F player. The test bookmarks the second page and goes
 * back to the first. It then opens the bookmark panel through the controls and the menu key's
 * popup, and taps the single saved row to return to the second page.
 */
package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J18: a page bookmarked in the player shows in its bookmark panel and takes the reader back there. */
public class BookmarkTest extends PlayerTestSupport {

    @Test
    public void aBookmarkSavedInThePlayerShowsInThePanelAndJumpsBack() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        turnTo(player, 1);
        // The expected toast is the confirmation that the bookmark was stored.
        player.contentView.findViewById(R.id.reader_bookmark).performClick();
        assertEquals("书签保存成功", ShadowToast.getTextOfLatestToast());
        // Leaves the bookmarked page, so the jump back can be seen.
        turnTo(player, 0);

        // the controls, then the menu key opens the page menu; its first row is the bookmark panel
        tap(player.pageView.getChildAt(0), 0.5f);
        assertTrue(player.panelVisible);
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The page menu is the latest popup the application has shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click((ListView) menu.getContentView().findViewById(R.id.popup_list), 0);
        // The player's state reads 3 while the panel shows; the jump below brings it back to 2.
        assertEquals(3, player.state);

        ListView marks = (ListView) player.settings.root.findViewById(R.id.listView);
        // Exactly one saved row: the bookmark made above.
        assertEquals(1, marks.getAdapter().getCount());
        click(marks, 0);
        // The jump can finish after the tap returns, so the test waits for state 2, position 1 and
        // no playback.
        waitFor("the bookmarked page", () -> player.state == 2 && player.getPagePosition() == 1 && !player.isPlaying());
        // Position 1 is zero-based, so the indicator shows page 2 of 3.
        assertEquals("2/3", player.pageIndicator.getText().toString());
    }

    private static void click(ListView list, int position) {
        // Builds the row through the adapter, since the list may not have laid out any child views
        // in the test host.
        View row = list.getAdapter().getView(position, null, list);
        // Calls the list's item click listener with the row, its position and its item id, as a
        // real tap would.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
