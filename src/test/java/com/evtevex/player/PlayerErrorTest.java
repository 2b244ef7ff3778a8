/*
 * Opens the P2F player on chapters that cannot be read, waits for the alert dialog it shows, and
 * checks the dialog's message and what the player does next. open builds the shelf's intent
 * through freeChapter, and waitForError polls until the latest alert dialog is showing.
 */
package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.evtevex.P2fPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.CacheManager;

/** The player's error dialog: a chapter the pay check refuses, a fetch that fails, and a downloaded file that is gone. */
public class PlayerErrorTest extends PlayerTestSupport {
    private static final String UNPAID = "http://127.0.0.1:9595/portal/services/content/chapter"
            + "?contentId=060000101&chapterId=060000101004";

    @Test
    public void anUnpaidChapterShowsThePortalsMessageAndClosesThePlayer() {
        // pageNum "0" and downState 1: the chapter is fetched from the portal, whose pay check
        // refuses it.
        P2fPlayerActivity player = open("060000101004", UNPAID, 1);
        AlertDialog dialog = waitForError();
        assertEquals("本话需要订购后阅读", shadowOf(dialog).getMessage().toString());
        // the first reply's headers name the chapter
        assertEquals("[004]风暴之眼", player.chapterName);
        // The positive button is what closes the player; the wait polls isFinishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the player to close", player::isFinishing);
    }

    @Test
    public void aFetchThatFailsHandsItsCallbackTheErrorAlone() {
        P2fPlayerActivity player = open("060000101004", UNPAID, 1);
        waitForError();
        // the head as the page view asks for it: refused by the portal, then with no network
        List<byte[]> fetched = new ArrayList<>();
        // The arguments -1, -1 ask for the head, as the page view does; on failure the callback
        // gets null instead of bytes.
        player.loadPageBytes(-1, -1, 1, new int[1], fetched::add);
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        player.loadPageBytes(-1, -1, 1, new int[1], fetched::add);
        // Two fetches give two nulls: the portal's refusal and the missing network both reach the
        // callback with no data.
        assertEquals(Arrays.asList(null, null), fetched);
    }

    @Test
    public void aDownloadedChapterWhoseFileIsGoneAsksForANewDownload() {
        // getInstance is called first, as in downloadedChapter, before getChapterPath builds the
        // path; no file is written there.
        CacheManager.getInstance(RuntimeEnvironment.getApplication());
        P2fPlayerActivity player = open("060000101002", CacheManager.getChapterPath("060000101", "060000101002"), 0);
        assertEquals("下载内容丢失，请重新下载", shadowOf(waitForError()).getMessage().toString());
        // The state stays 1, where openP2f waits for 2 on a readable chapter.
        assertEquals(1, player.state);
    }

    private static P2fPlayerActivity open(String chapterId, String link, int downState) {
        return Robolectric.buildActivity(P2fPlayerActivity.class, freeChapter(chapterId, "0", link, downState))
                .setup().get();
    }

    private static AlertDialog waitForError() {
        // The null check comes first, since no dialog may exist yet.
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
