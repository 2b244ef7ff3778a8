/*
 * Runs the bundled chapter in the DMH player instead of the P2F one. openDmh rewrites the bundled
 * info.xml so its player type reads DMH, parses it as the app does, and builds the player from the
 * intent bundledChapter returns. The tests drive the player view with key presses and check the
 * page positions and the chapter-end dialog. They also check that the menu popup, the bookmark
 * panel and the saved progress shared with the P2F player work here too.
 */
package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevex.ComiclivePlayerActivity;
import com.evtevex.R;
import com.evtevex.view.ComicLivePlayerView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.CacheManager;
import unnamed.RequestResultListener;
import unnamed.DataCodec;
import unnamed.ResponseParser;

/** J23: with playerType DMH in info.xml the DMH player opens the bundled chapter and pages through it. */
public class DmhPlayerTest extends PlayerTestSupport {

    @Test
    public void playerTypeDmhOpensTheDmhPlayerOnTheSameChapter() {
        ComiclivePlayerActivity player = openDmh();
        ComicLivePlayerView view = player.playerView;
        // Each press sends key down, then key up; the page changes asynchronously, hence the wait
        // after every press.
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 2", () -> player.getPagePosition() == 1);
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 3", () -> player.getPagePosition() == 2);
        press(view, KeyEvent.KEYCODE_DPAD_UP);
        waitFor("page 2 again", () -> player.getPagePosition() == 1);
        // past the last page the chapter-end dialog opens
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 3 again", () -> player.getPagePosition() == 2);
        // Pressing down on the last page opens the chapter-end dialog instead of moving the
        // position.
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("the chapter-end dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's title is the bundled chapter's name.
        assertEquals("[001]星港的早晨",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cs_title)).getText().toString());
    }

    @Test
    public void theSharedMenuAndBookmarkPanelServeTheDmhPlayer() {
        ComiclivePlayerActivity player = openDmh();
        press(player.playerView, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 2", () -> player.getPagePosition() == 1);
        // the menu shows the page count, and the progress it records is the position, as for P2F
        long now = SystemClock.uptimeMillis();
        // A long press brings up the controls, whose page label reports the count of 3.
        player.playerView.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("共3页", ((TextView) player.contentView.findViewById(R.id.reader_page)).getText().toString());
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_list);
        // Row 0 of the menu opens the bookmark panel, as it does in the P2F player.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(3, player.state);
        // Position 1 is zero-based, so the second page is stored as "1".
        assertEquals("1", recordedPage(player));
        // back leaves the bookmark panel for the page
        pressBack(player);
        assertEquals(2, player.state);
    }

    /** The bundled chapter as the shelf opens it in a DMH build (info.xml playerType DMH). */
    private static ComiclivePlayerActivity openDmh() {
        // A bare activity serves only as the Context for reading assets and for the parser.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // read as ClientUtils.loadConfig reads info.xml; a signed-in user keeps what it set
        String info = new String(CacheManager.readAssetBytes(shelf, "info.xml"), StandardCharsets.UTF_8);
        // Every "P2F" in the text becomes "DMH" before parsing; the parser applies the config
        // itself, so Ignore drops its results.
        new ResponseParser(shelf, null, null, new Ignore(), 0).parse(
                new ByteArrayInputStream(info.replace("P2F", "DMH").getBytes(StandardCharsets.UTF_8)), "UTF-8", true);
        AppConfig.whitelistState = "13900000023";

        Intent intent = bundledChapter("0");
        assertEquals(ComiclivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The link handed to the DMH player names the .xmh asset, not the .cmh one the shared
        // defaults hold.
        assertEquals("file://android_assets/comic.xmh", intent.getStringExtra("link"));
        ComiclivePlayerActivity player = Robolectric.buildActivity(ComiclivePlayerActivity.class, intent).setup().get();
        // Ready once the player reaches state 2 and knows all three pages.
        waitFor("the reading view", () -> player.state == 2 && player.getPageCount() == 3);
        return player;
    }

    private static String recordedPage(Activity activity) {
        BookmarkStore store = new BookmarkStore(activity, 1);
        // Reads the row saved under the current content id.
        Cursor cursor = store.queryContent(AppConfig.contentId);
        cursor.moveToFirst();
        // The pagenum column is stored encoded; DataCodec.decode turns it back into the plain page
        // text.
        String page = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("pagenum")));
        cursor.close();
        // Both the cursor and the store are closed, so no database handle is left open for the
        // next test.
        store.close();
        return page;
    }

    private static void press(ComicLivePlayerView view, int key) {
        // Both halves are sent because the view may act on either the key down or the key up.
        view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        view.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** The parser's results are not needed: it sets AppConfig and PlayerMode itself. */
    private static final class Ignore implements RequestResultListener {
        /**
         * All three callbacks do nothing.
         */
        @Override
        public void onDataCode(Object result, int code) {
        }

        @Override
        public void onData(Object result) {
        }

        @Override
        public void onError(Object result) {
        }
    }
}
