package com.evtevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melvenia.loginlib.LoginProxy;
import com.melvenia.loginsdk.sdk.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import signin.SigninServer;
import unnamed.AppConfig;
import unnamed.AssetLoader;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CatalogueGridAdapter;
import unnamed.ClientUtils;
import unnamed.DownloadManager;
import unnamed.HttpRequest;
import unnamed.ImageLoader;
import unnamed.PlayerMode;

/**
 * What every test shares: Robolectric as the host, the portal and sign-in stand-ins on their ports
 * (server.host points the app at them) for the test class, and a fresh launch before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * Shared by every test in a class: set in startStandIns, read by the helpers and by
     * subclasses.
     */
    protected static PortalServer portal;
    protected static SigninServer signin;

    @BeforeClass
    public static void startStandIns() {
        // Set before the servers start and before any activity is built, so the app gets the local
        // address whenever it reads server.host.
        System.setProperty("server.host", "127.0.0.1");
        portal = PortalServer.start();
        signin = SigninServer.start();
    }

    @AfterClass
    public static void stopStandIns() {
        portal.stop();
        signin.stop();
    }

    /**
     * The app keeps its session in statics on purpose (it is one process), and they outlive a test
     * in the same sandbox: each test starts as a fresh launch with no user logged in, except that
     * the one-shot background update check counts as done (the J16 tests run it themselves).
     */
    @Before
    public void freshLaunch() throws Exception {
        // Each field goes back to the value a new process would give it; a value left over from an
        // earlier test would otherwise change which screen or request the next test sees.
        AppConfig.contentId = null;
        AppConfig.contentName = null;
        AppConfig.tempPath = null;
        AppConfig.cacheDir = null;
        AppConfig.currentCatalogueId = null;
        AppConfig.currentPrice = null;
        AppConfig.chapterName = null;
        AppConfig.whitelistState = null;
        AppConfig.loggingEnabled = false;
        AppConfig.downloadMode = HttpRequest.defaultMode;
        AppConfig.networkEnabled = true;
        AppConfig.bannerHidden = false;
        AppConfig.isVip = false;
        AppConfig.isOffline = false;
        AppConfig.isLoggedIn = false;
        AppConfig.isPaused = false;
        AppConfig.isSyncing = false;
        AppConfig.isDownloading = false;
        AppConfig.pageMode = 0;
        AppConfig.sortOrder = 1;
        AppConfig.playMode = 0;
        AppConfig.viewMode = 0;
        AppConfig.counter = 0;
        AppConfig.refreshCount = 0;
        AppConfig.taskList = null;
        AppConfig.comicId = "-1";
        AppConfig.comicAssetPath = "file://android_assets/comic.cmh";
        AssetLoader.pathPrefix = "";
        AssetLoader.extension = ".cmh";
        BookshelfActivity.autoOrder = false;
        BookshelfActivity.resultPending = false;
        BookshelfActivity.exitPending = false;
        BookshelfActivity.sortOrder = 1;
        BookshelfActivity.chapterList = new ArrayList();
        BookshelfPurchaseHelper.isLocalMode = false;
        BookshelfPurchaseHelper.chapterList = null;
        BookshelfPurchaseHelper.needRefresh = false;
        BookshelfPurchaseHelper.imageUrl = null;
        BookshelfPurchaseHelper.isBusy = false;
        CatalogueGridAdapter.viewMode = 1;
        DLManagerActivity.sortMode = 0;
        AboutActivity.showWay = 0;
        UserCenterActivity.cmwapNotified = false;
        AbstractPlayBaseActivity.pendingList = new ArrayList();
        AbstractPlayBaseActivity.playList = null;
        ClientUtils.lastCallTime = 0;
        ImageLoader.cache = new HashMap();
        ImageLoader.keyOrder = new Vector();
        // Clears singleton instances without naming their fields: every field declared with its
        // own class as its type is set to null.
        for (Class<?> single : new Class<?>[] {DownloadManager.class, PlayerMode.class, LoginProxy.class}) {
            for (java.lang.reflect.Field field : single.getDeclaredFields()) {
                if (field.getType() == single) {
                    // setAccessible lets the reflective write reach fields that are not public.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; the app's requests run on their own threads. */
    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 60 s of wall-clock time, not looper time, because the work being waited
        // on runs on real threads.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Runs everything already due on the main looper without moving its clock, so
            // callbacks posted by the request threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each drain, so a condition that already holds returns after one pass.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so a timeout ends the loop here.
                fail("timed out waiting for " + what);
            }
            try {
                // Gives the request threads time between drains; 60 s at 20 ms allows roughly 3000
                // passes at most.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of a checked exception every
                // caller would have to declare.
                throw new AssertionError(e);
            }
        }
    }

    /** The comic page, where the start leads. */
    protected static BookshelfActivity comicPage() {
        // Built with no intent and taken through setup, so create, start and resume have all run
        // before a test touches it.
        return Robolectric.buildActivity(BookshelfActivity.class).setup().get();
    }

    /** The comic page's chapter grid. */
    protected static GridView chapterGrid(BookshelfActivity page) {
        // Expects the grid as the container's first child; any other view there fails with a
        // ClassCastException.
        return (GridView) ((ViewGroup) page.findViewById(R.id.chapter_container)).getChildAt(0);
    }

    /** Taps the view with this id and starts the activity that the tap asks for. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // Takes and removes the recorded start, so a later call sees only starts made after this
        // tap.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the new screen receives the extras the tap put there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the user centre from the comic page's title bar, as the app does. */
    protected static UserCenterActivity userCentre(BookshelfActivity page) {
        page.findViewById(R.id.title_bar_back).performClick();
        // The title-bar tap starts the user centre for a result, possibly not at once, so peek
        // waits without consuming it and the next line takes it.
        waitFor("the user centre", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    /** Registers an account on the sign-in stand-in through the SDK, with the code the stand-in issued. */
    protected static void registerUser(String phone, String password) {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(LoginManager.getCAPTCHA(app, phone, 2).isSuccess());
        assertTrue(LoginManager.register(app, phone, password, signin.verifyCode(phone)).isSuccess());
    }

    /**
     * Sets the text directly instead of typing keys; the view's text watchers still see the
     * change.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Whether the portal stand-in got a request that starts with prefix. */
    protected static boolean requested(String prefix) {
        // A prefix match, so a test can check a request's path while ignoring its query string:
        // requested("/portal/services/lastpage/recommend") also matches that path with a
        // categoryId attached.
        return portal.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }
}
