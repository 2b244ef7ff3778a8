package com.evtevex.player;

import static com.evtevex.player.PlayerTestSupport.firstStartIntent;
import static com.evtevex.player.PlayerTestSupport.openP2f;
import static com.evtevex.player.PlayerTestSupport.pressBack;
import static com.evtevex.player.PlayerTestSupport.turnTo;
import static com.evtevex.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;
import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.BookshelfPurchaseHelper;
import unnamed.DataCodec;

/** J19: leaving the player records the page (system bookmark and watch report); the chapter reopens there. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = PortalServer.start();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Test
    public void progressIsRecordedAndTheChapterReopensThere() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        turnTo(player, 1);
        turnTo(player, 2);
        pressBack(player);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_leave).performClick();
        assertTrue(player.isFinishing());
        waitFor("the watch report", () -> portal.requests().contains(
                "/portal/services/onlinewatchx/owx?contentCode=060000101&contentPage=3&watchPage=3"));

        BookmarkStore store = new BookmarkStore(player, 1);
        Cursor cursor = store.queryContent(AppConfig.loginName);
        assertTrue(cursor.moveToFirst());
        String page = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("pagenum")));
        cursor.close();
        store.close();
        assertEquals("2", page);

        // the shelf's "continue" opens the bundled chapter at the recorded page
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        new BookshelfPurchaseHelper(shelf, null).openChapter(page, AppConfig.lastSelectedKey, AppConfig.currentCatalogueId,
                null, AppConfig.previewImagePath, AppConfig.loginToken, false, 1);
        P2fPlayerActivity reopened = openP2f(shadowOf(shelf).getNextStartedActivityForResult().intent);
        waitFor("the recorded page", () -> reopened.getTotalPages() == 2);
        assertEquals("3/3", reopened.pageIndicator.getText().toString());
    }
}
