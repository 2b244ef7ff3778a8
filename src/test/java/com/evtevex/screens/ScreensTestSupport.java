package com.evtevex.screens;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtevex.BookshelfActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CatalogueGridAdapter;
import unnamed.DownloadManager;
import unnamed.ImageLoader;

/** Helpers shared by the screen tests. */
final class ScreensTestSupport {

    /** Runs the main looper until the condition holds; requests run on the queue's threads meanwhile. */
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

    /**
     * The app keeps its session and its download manager in statics, which outlive one test in the
     * same sandbox: each test starts as a fresh launch (memory image cache emptied too) of a user who is logged in (or of none).
     */
    static void freshLaunch(String user) throws Exception {
        AppConfig.whitelistState = user;
        AppConfig.loggingEnabled = false;
        AppConfig.isPaused = false;
        AppConfig.taskList = null;
        AppConfig.refreshCount = 0;
        BookshelfActivity.resultPending = false;
        BookshelfActivity.exitPending = false;
        BookshelfActivity.sortOrder = 1;
        BookshelfPurchaseHelper.isLocalMode = false;
        CatalogueGridAdapter.viewMode = 1;
        if (ImageLoader.cache != null) {
            ImageLoader.cache.clear();
            ImageLoader.keyOrder.clear();
        }
        Field manager = DownloadManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    private ScreensTestSupport() {
    }
}
