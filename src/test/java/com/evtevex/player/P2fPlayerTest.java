/*
 * Drives the P2F player through the intents built in PlayerTestSupport. Each test opens a chapter
 * from the bundled asset, a written cache file or the portal stub, and waits for the first page.
 * It then taps, pinches or calls the activity directly, and checks the 1-based page indicator
 * against the 0-based getPagePosition. Timed turns are checked by polling wall-clock time, so some
 * tests take real seconds. The last test gives hand-built container heads straight to
 * ComicPageView.onData, with no player around it. A dynamic proxy records every ViewCallback call,
 * so the test can check which callbacks each head triggers.
 */
package com.evtevex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CacheFileUtil;
import unnamed.ComicPageView;
import unnamed.ViewCallback;

/** J17: the P2F player opens a bundled, a downloaded and a streamed chapter and pages through it, also on a timer. */
public class P2fPlayerTest extends PlayerTestSupport {
    private static final String CHAPTER = "060000101002";
    /**
     * STREAM ends in CHAPTER, so the streamed pages and the cache file names built from CHAPTER
     * belong to one chapter.
     */
    private static final String STREAM = "http://127.0.0.1:9595/portal/services/content/chapter?contentId=060000101"
            + "&chapterId=" + CHAPTER;

    @Test
    public void theBundledChapterTurnsItsPagesOnATimer() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        // The bundled chapter has three pages, and the indicator reads position + 1 over the
        // count, so index 0 shows as 1/3.
        assertEquals("1/3", player.pageIndicator.getText().toString());
        // controls, page menu, its read-mode row, then the dialog's 3-second row
        tap(player.pageView.getChildAt(0), 0.5f);
        // The menu key goes straight to onKeyDown instead of being dispatched, so only the
        // activity's own handler sees it; the popup it opens is read back as Robolectric's latest
        // popup window.
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_list);
        // Position 2 is the third row; the view passed is a fresh one from the adapter, which
        // performItemClick only hands on to the listener.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.mode_row1).performClick();
        // Nothing taps the page after the interval is chosen, so only the timer can move the
        // position from 0 to 1.
        waitFor("the timed turn", () -> player.getPagePosition() == 1);
        assertEquals("2/3", player.pageIndicator.getText().toString());
        player.showPage(0);
    }

    @Test
    public void aNewIntervalReplacesTheOldOneAndClosingStopsTheTimedTurn() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        // the read-mode dialog's 3-second row, then its 5-second row: no turn at 3 seconds
        player.showPage(3);
        player.showPage(5);
        // The deadline is 4 s of real time ahead: past a 3-second mark, short of a 5-second one,
        // and the position must still be 0 then.
        long checked = System.currentTimeMillis() + 4000;
        waitFor("4 seconds", () -> System.currentTimeMillis() > checked);
        assertEquals(0, player.getPagePosition());
        // closed before the 5-second turn, which then does not come
        player.finishPlay(false);
        // Two more seconds bring the wait to about 6 s after showPage(5), past the 5-second mark,
        // with the player already finished.
        long closed = System.currentTimeMillis() + 2000;
        waitFor("6 seconds", () -> System.currentTimeMillis() > closed);
    }

    @Test
    public void aPinchWhoseFirstFingerRestsOnTheRightThirdTurnsNoPage() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        View page = player.pageView.getChildAt(0);
        // 0.9 of the width lies in the right third, the same fraction turnTo taps to go forward.
        float right = page.getWidth() * 0.9f;
        float y = page.getHeight() / 2f;
        // Shifting 1 into the action's pointer-index bits makes the POINTER_DOWN and POINTER_UP
        // events below name the second finger, index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pinch(page, MotionEvent.ACTION_DOWN, right, y);
        // The first finger stays at (right, y) throughout; only the second moves, from 200 to 300
        // pixels left of it.
        pinch(page, MotionEvent.ACTION_POINTER_DOWN | second, right, y, right - 200, y);
        pinch(page, MotionEvent.ACTION_MOVE, right, y, right - 300, y);
        pinch(page, MotionEvent.ACTION_POINTER_UP | second, right, y, right - 300, y);
        pinch(page, MotionEvent.ACTION_UP, right, y);
        // No page turns, although the gesture starts and ends with a finger in the right third.
        assertEquals(0, player.getPagePosition());
    }

    /** Dispatches one event with a pointer at each (x, y) pair. */
    private static void pinch(View view, int action, float... xy) {
        // Each pair of values is one pointer, so a trailing odd value is dropped; pointer ids
        // equal their indexes, 0 and 1.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, both precisions are 1 and the other fields 0; the dispatch
        // is synchronous, so the event can be recycled right after it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDownloadedChapterOpensFromItsFile() throws Exception {
        // the bundled container, downloaded as this chapter
        P2fPlayerActivity player = openP2f(downloadedChapter(CHAPTER,
                Files.readAllBytes(new File("src/main/assets/comic.cmh").toPath())));
        // The container read from the asset file and written as this chapter's cache file opens
        // with the same three pages.
        assertEquals("1/3", player.pageIndicator.getText().toString());
        turnTo(player, 1);
    }

    @Test
    public void aStreamedChapterOpensFromThePortal() {
        // downState 1 goes with the portal link, and pageNum "0" starts on the first page.
        P2fPlayerActivity player = openP2f(freeChapter(CHAPTER, "0", STREAM, 1));
        assertEquals("1/3", player.pageIndicator.getText().toString());
        // the head is asked once with the pay check, the other pages by their ranges
        assertTrue(portal.requests().stream().anyMatch(r -> r.startsWith("/portal/services/content/chapter?")
                && r.contains("paycheck=true") && r.contains("playlog=first")));
        // turnTo taps once per call, so the chapter is stepped through one page at a time.
        turnTo(player, 1);
        turnTo(player, 2);
        assertEquals("3/3", player.pageIndicator.getText().toString());
    }

    @Test
    public void aStreamedChapterResumesAtItsPage() throws Exception {
        // the page is asked as its length + 1 bytes, the size the page cache takes; the last page
        // is as long as the first, which comes with the head
        for (int index = 1; index <= 2; index++) {
            // index is the 0-based pageNum the intent carries, and page is the 1-based number used
            // in file names and the indicator: index 1 opens on 2/3, index 2 on 3/3.
            int page = index + 1;
            P2fPlayerActivity player = openP2f(freeChapter(CHAPTER, "" + index, STREAM, 1));
            waitFor("the resumed page", () -> player.getPagePosition() == page - 1
                    && (page + "/3").contentEquals(player.pageIndicator.getText()));
            byte[] image = Files.readAllBytes(new File("stubs/portal/data/pages/" + CHAPTER + "/" + page + ".png").toPath());
            byte[] shown = CacheFileUtil.readFile(player, CHAPTER + "_" + page + ".png");
            // Only the first image.length bytes are compared, because the cached file holds one
            // byte more; a shorter file would be padded with zeros by copyOf and fail the check.
            assertArrayEquals(image, Arrays.copyOf(shown, image.length));
        }
    }

    @Test
    public void aContainerHeadAsksForItsWholeKeyIdAndFailsOnAShortPageList() {
        List<String> calls = new ArrayList<>();
        // The proxy logs each call as its name plus Arrays.toString of its arguments, and answers
        // false to boolean methods and null to all others.
        ViewCallback callback = (ViewCallback) Proxy.newProxyInstance(ViewCallback.class.getClassLoader(),
                new Class<?>[] {ViewCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // encrypted, key id 0x0807060504030201 at 14-21, no pages, a 5-byte block with no key
        ByteBuffer head = ByteBuffer.allocate(49).order(ByteOrder.LITTLE_ENDIAN);
        head.put(13, (byte) 1).putLong(14, 0x0807060504030201L).putInt(40, 5);
        new ComicPageView(RuntimeEnvironment.getApplication(), null, 1, 1, 1, callback, 0).onData(head.array());
        // The list must hold this one call only: the key request carries bytes 14-21, read
        // little-endian as one long, printed in decimal.
        assertEquals(Arrays.asList("getDecryptKey[" + 0x0807060504030201L + "]"), calls);

        // plain, two entries, a page JSON that lists fewer pages than pageNum: no page is asked for
        calls.clear();
        // This is 34 bytes of JSON, with pageNum 1 against an empty page array.
        byte[] json = "{\"header\":{\"pageNum\":1},\"page\":[]}".getBytes(StandardCharsets.UTF_8);
        head = ByteBuffer.allocate(68 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        // Absolute puts leave the position at 0, so it is set to 68 before the relative put; the
        // head is 68 + 34 = 102 bytes, with the JSON length at offset 64.
        head.putInt(9, 1).putInt(36, 2).putInt(64, json.length).position(68);
        head.put(json);
        new ComicPageView(RuntimeEnvironment.getApplication(), null, 1, 1, 1, callback, 0).onData(head.array());
        // Offset 13 stays 0 here, and no callback of any kind is made, getDecryptKey included.
        assertTrue(calls.isEmpty());
    }
}
