package com.evtevex.shelf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtevex.BookshelfActivity;

import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CatalogueGridAdapter;

/** Helpers shared by the shelf tests. */
final class ShelfTestSupport {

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
     * The app keeps its session in statics, which outlive one test in the same sandbox: each test
     * starts as a fresh launch, with the one-shot update check already done. The title-bar and buy
     * buttons drop a click that comes within 800 ms of the last one, so the test waits that out.
     */
    static void freshLaunch(String user) throws InterruptedException {
        Thread.sleep(800);
        AppConfig.whitelistState = user;
        AppConfig.loggingEnabled = false;
        AppConfig.isVip = false;
        AppConfig.isOffline = false;
        AppConfig.isLoggedIn = false;
        AppConfig.isPaused = false;
        AppConfig.isSyncing = false;
        AppConfig.taskList = null;
        AppConfig.refreshCount = 0;
        BookshelfActivity.resultPending = false;
        BookshelfActivity.exitPending = false;
        BookshelfActivity.autoOrder = false;
        BookshelfActivity.sortOrder = 1;
        BookshelfPurchaseHelper.isLocalMode = false;
        CatalogueGridAdapter.viewMode = 1;
    }

    private ShelfTestSupport() {
    }
}
