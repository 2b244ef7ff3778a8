package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtevex.BookshelfActivity;
import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J21: back in the player opens the exit dialog; its download row sends the chapter to the shelf. */
public class ExitDialogTest extends PlayerTestSupport {

    @Test
    public void theExitDialogsDownloadSendsTheChapterToTheShelf() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        pressBack(player);
        // The exit dialog is the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.shelf_exit_chapter_layout).performClick();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The recorded broadcasts accumulate, so the newest one is the one this tap sent.
        Intent toDown = broadcasts.get(broadcasts.size() - 1);
        assertEquals("toDown", toDown.getAction());
        assertEquals("060000101001", toDown.getStringExtra("chapterId"));
        // The same tap also starts the shelf.
        Intent shelf = shadowOf(player).getNextStartedActivity();
        assertEquals(BookshelfActivity.class.getName(), shelf.getComponent().getClassName());
        // The default is false, so a missing isDown extra fails the check.
        assertTrue(shelf.getBooleanExtra("isDown", false));
        assertEquals("060000101001", shelf.getStringExtra("chapterId"));
        assertTrue(player.isFinishing());
    }
}
