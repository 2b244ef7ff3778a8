/*
 * Builds the intents the app's own screens send to the P2F player, and drives the player the way a
 * reader would. Each intent is captured instead of built by hand. A bare Activity stands in for
 * the shelf, BookshelfPurchaseHelper starts the player for result, and the started intent is read
 * back from Robolectric. openP2f and turnTo then wait on the player's state, page count, position
 * and isPlaying, so callers get a settled view.
 */
package com.evtevex.player;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evtevex.P2fPlayerActivity;
import com.evtevex.TestSupport;
import com.evtevex.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CacheManager;
import unnamed.ClientUtils;

/** Helpers shared by the player tests. */
abstract class PlayerTestSupport extends TestSupport {

    /** The intent the first start of the app sends: the bundled chapter in the player info.xml names. */
    static Intent firstStartIntent() {
        // setup() runs the welcome screen up to resume, when it starts the player; the intent is
        // read back without starting the player.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent intent = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull("the first start opens the player", intent);
        return intent;
    }

    /** The player intent the shelf sends for a chapter that is free to read (info.xml loaded first). */
    static Intent freeChapter(String chapterId, String pageNum, String link, int downState) {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is loaded before openFreeChapter reads AppConfig.contentName.
        ClientUtils.loadConfig(shelf, "info.xml");
        new BookshelfPurchaseHelper(shelf, null).openFreeChapter(AppConfig.contentName, chapterId, "", pageNum, link,
                downState);
        // getNextStartedActivityForResult consumes the intent, so each call returns this chapter's
        // intent only.
        return shadowOf(shelf).getNextStartedActivityForResult().intent;
    }

    /** The player intent the shelf sends for a chapter downloaded as these bytes. */
    static Intent downloadedChapter(String chapterId, byte[] container) throws IOException {
        ClientUtils.loadConfig(RuntimeEnvironment.getApplication(), "info.xml");
        CacheManager.getInstance(RuntimeEnvironment.getApplication());
        // The container goes to the path getChapterPath gives this chapter, and that same path
        // becomes the intent's link.
        File file = new File(CacheManager.getChapterPath(AppConfig.contentId, chapterId));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), container);
        // downState 0 with a file path is the downloaded case; the streamed and portal cases pass
        // 1 with a link.
        return freeChapter(chapterId, "0", file.getPath(), 0);
    }

    /** The player intent the shelf's "continue" sends for the bundled chapter at pageNum. */
    static Intent bundledChapter(String pageNum) {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        new BookshelfPurchaseHelper(shelf, null).openChapter(pageNum, AppConfig.chapterName,
                AppConfig.currentCatalogueId, null, AppConfig.previewImagePath, AppConfig.contentName, false, 1);
        return shadowOf(shelf).getNextStartedActivityForResult().intent;
    }

    /** A tap at x (fraction of the view's width) in the middle of the view's height. */
    static void tap(View view, float x) {
        // x is a fraction of the display width, not the view's width, and y is half the display
        // height: on a 480-pixel-wide display, 0.9 gives x = 432.
        int width = view.getResources().getDisplayMetrics().widthPixels;
        float y = view.getResources().getDisplayMetrics().heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * x, y, 0);
        // The up event comes 50 ms after the down event at the same point, so no movement is seen
        // between them.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, width * x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // past the double-tap timeout, so the next tap is a tap of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /** Starts the P2F player with intent and waits for its first page. */
    static P2fPlayerActivity openP2f(Intent intent) {
        P2fPlayerActivity player = Robolectric.buildActivity(P2fPlayerActivity.class, intent).setup().get();
        // State 2 with at least one page and nothing playing is the settled reading view every
        // test starts from.
        waitFor("the reading view", () -> player.state == 2 && player.getPageCount() > 0 && !player.isPlaying());
        return player;
    }

    /** A tap on the right or left third of the P2F page view, then waits for page index (0-based). */
    static void turnTo(P2fPlayerActivity player, int index) {
        // It taps once, on the right third to go forward and on the left third to go back, so
        // callers step one page at a time.
        tap(player.pageView.getChildAt(0), index > player.getPagePosition() ? 0.9f : 0.1f);
        waitFor("page " + index, () -> player.getPagePosition() == index && !player.isPlaying());
    }

    static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling runs the work the back key posted, such as showing the exit dialog that
        // ProgressTest clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
