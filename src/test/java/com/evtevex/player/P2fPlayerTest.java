package com.evtevex.player;

import static com.evtevex.player.PlayerTestSupport.firstStartIntent;
import static com.evtevex.player.PlayerTestSupport.openP2f;
import static com.evtevex.player.PlayerTestSupport.tap;
import static com.evtevex.player.PlayerTestSupport.turnTo;
import static com.evtevex.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;
import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CacheManager;
import unnamed.ClientUtils;

/** J17: the P2F player opens a bundled, a downloaded and a streamed chapter and pages through it, also on a timer. */
@RunWith(RobolectricTestRunner.class)
public class P2fPlayerTest {
    private static final String CHAPTER = "060000101002";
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
    public void theBundledChapterOpensAndPagesForwardAndBack() {
        Intent intent = firstStartIntent();
        assertEquals(P2fPlayerActivity.class.getName(), intent.getComponent().getClassName());
        P2fPlayerActivity player = openP2f(intent);
        assertEquals("1/3", player.pageIndicator.getText().toString());
        turnTo(player, 1);
        assertEquals("2/3", player.pageIndicator.getText().toString());
        turnTo(player, 0);
        assertEquals("1/3", player.pageIndicator.getText().toString());
    }

    @Test
    public void theReadModeTurnsThePageOnATimer() {
        P2fPlayerActivity player = openP2f(firstStartIntent());
        // controls, page menu, its read-mode row, then the dialog's 3-second row
        tap(player.pageView.getChildAt(0), 0.5f);
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_list);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.mode_row1).performClick();
        waitFor("the timed turn", () -> player.getTotalPages() == 1);
        player.showPage(0);
    }

    @Test
    public void aDownloadedChapterOpensFromItsFile() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ClientUtils.loadConfig(shelf, "info.xml");
        CacheManager.getInstance(shelf);
        File file = new File(CacheManager.getChapterPath(AppConfig.loginName, CHAPTER));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), PlayerTestSupport.container(CHAPTER));
        // as the shelf opens a downloaded chapter (BookshelfPurchaseHelper.onActivityResult)
        new BookshelfPurchaseHelper(shelf, null).openFreeChapter(AppConfig.loginToken, CHAPTER, "[002]货船来客", "0",
                file.getPath(), 0);
        P2fPlayerActivity player = openP2f(shadowOf(shelf).getNextStartedActivityForResult().intent);
        assertEquals("1/3", player.pageIndicator.getText().toString());
        turnTo(player, 1);
    }

    @Test
    public void aStreamedChapterOpensFromThePortal() {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ClientUtils.loadConfig(shelf, "info.xml");
        new BookshelfPurchaseHelper(shelf, null).openFreeChapter(AppConfig.loginToken, CHAPTER, "[002]货船来客", "0",
                "http://127.0.0.1:9595/portal/services/content/chapter?contentId=060000101&chapterId=" + CHAPTER, 1);
        P2fPlayerActivity player = openP2f(shadowOf(shelf).getNextStartedActivityForResult().intent);
        assertEquals("1/3", player.pageIndicator.getText().toString());
        // the head is asked once with the pay check, the other pages by their ranges
        assertTrue(portal.requests().stream().anyMatch(r -> r.startsWith("/portal/services/content/chapter?")
                && r.contains("paycheck=true") && r.contains("playlog=first")));
        turnTo(player, 1);
        turnTo(player, 2);
        assertEquals("3/3", player.pageIndicator.getText().toString());
    }

    @Test
    public void aStreamedChapterResumesAtItsPage() {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ClientUtils.loadConfig(shelf, "info.xml");
        // the page is asked as its length + 1 bytes, the size the page cache takes
        new BookshelfPurchaseHelper(shelf, null).openFreeChapter(AppConfig.loginToken, CHAPTER, "[002]货船来客", "1",
                "http://127.0.0.1:9595/portal/services/content/chapter?contentId=060000101&chapterId=" + CHAPTER, 1);
        P2fPlayerActivity player = openP2f(shadowOf(shelf).getNextStartedActivityForResult().intent);
        waitFor("the resumed page", () -> player.getTotalPages() == 1 && "2/3".contentEquals(player.pageIndicator.getText()));
    }
}
