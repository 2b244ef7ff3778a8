package com.evtevex.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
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
import com.evtevex.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

/** Helpers shared by the player tests. */
final class PlayerTestSupport {

    /** Runs the main looper until the condition holds; the players fetch pages on their own threads. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent the first start of the app sends: the bundled chapter in the player info.xml names. */
    static Intent firstStartIntent() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent intent = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull("the first start opens the player", intent);
        return intent;
    }

    /** A tap at x (fraction of the view's width) in the middle of the view's height. */
    static void tap(View view, float x) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        float y = view.getResources().getDisplayMetrics().heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * x, y, 0);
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
        waitFor("the reading view", () -> player.state == 2 && player.getCurrentPage() > 0 && !player.isPlaying());
        return player;
    }

    /** A tap on the right or left third of the P2F page view, then waits for page index (0-based). */
    static void turnTo(P2fPlayerActivity player, int index) {
        tap(player.pageView.getChildAt(0), index > player.getTotalPages() ? 0.9f : 0.1f);
        waitFor("page " + index, () -> player.getTotalPages() == index && !player.isPlaying());
    }

    static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The container of a chapter of the portal stand-in, packed from its page images as the stand-in does. */
    static byte[] container(String chapterId) throws IOException {
        File[] files = new File("stubs/portal/data/pages/" + chapterId).listFiles();
        Arrays.sort(files);
        String[] names = new String[files.length];
        byte[][] images = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            names[i] = chapterId + "_" + files[i].getName();
            images[i] = Files.readAllBytes(files[i].toPath());
        }
        return PortalServer.pack(1, chapterId, names, images);
    }

    private PlayerTestSupport() {
    }
}
