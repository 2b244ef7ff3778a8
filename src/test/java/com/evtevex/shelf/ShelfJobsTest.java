/*
 * Covers the start-up path, the comic page and its chapter grid, banner and scroll bar, chapter
 * and whole-work purchase, the user centre, orders and the exit dialog. A whitelisted user is set
 * before each test, and the tests that need an anonymous start clear it themselves. Screens are
 * chained by building each started intent into the next activity. Asynchronous portal replies are
 * awaited with waitFor or by idling the main looper. The helper tapChapter clicks a chapter cell
 * without depending on grid layout.
 */
package com.evtevex.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtevex.BookshelfActivity;
import com.evtevex.MyOrderActivity;
import com.evtevex.P2fPlayerActivity;
import com.evtevex.R;
import com.evtevex.TestSupport;
import com.evtevex.UserCenterActivity;
import com.evtevex.WelcomeActivity;
import com.evtevex.view.HorizontalDragView;
import com.melvenia.loginlib.ui.LoginActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdvertisementResponse;
import unnamed.AppConfig;
import unnamed.BookData;
import unnamed.BookmarkStore;
import unnamed.CacheManager;
import unnamed.ClientUtils;
import unnamed.PlayerMode;

/** The start, the comic page, chapters, purchase, user centre, orders and exit (J1-J5, J8, J9, J15). */
public class ShelfJobsTest extends TestSupport {
    /**
     * This whitelisted number serves as the logged-in user, and the logout test checks that the
     * confirmation names it.
     */
    private static final String USER = "13900000001";

    @Before
    public void logIn() {
        AppConfig.whitelistState = USER;
    }

    /** Taps the grid cell at position, as the chapter grid binds it. */
    private void tapChapter(BookshelfActivity page, int position) {
        GridView grid = chapterGrid(page);
        // getView on the grid's own adapter yields the cell with its click listener attached, so
        // no layout pass is needed before clicking.
        page.chapterAdapterRef.getView(position, null, grid).performClick();
    }

    @Test
    public void firstStartPlaysTheBundledChapterAndLaterStartsGoThroughTheSplash() {
        // With no user, this first start skips the splash: it opens the player on the bundled
        // chapter asset and finishes the welcome screen.
        AppConfig.whitelistState = null;
        Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent player = shadowOf(first).getNextStartedActivity();
        assertEquals(PlayerMode.getInstance().getPlayerClass().getName(), player.getComponent().getClassName());
        assertEquals(AppConfig.comicAssetPath, player.getStringExtra("link"));
        assertTrue(first.isFinishing());
        // The splash image is downloaded into the cache in the meantime, and the second start
        // depends on finding it there.
        waitFor("the splash image", () -> CacheManager.getCachedBytes(first, "splash.png") != null);
        // the chapter opens in the player, which clears its page cache
        P2fPlayerActivity reader = Robolectric.buildActivity(P2fPlayerActivity.class, player).setup().get();
        // The test waits for the player's state to reach 2, so its loading completes before the
        // welcome screen runs again.
        waitFor("the chapter", () -> reader.state == 2);

        Activity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With the splash cached, the second start shows it as a bitmap background and starts
        // nothing at once. Only after two seconds of looper time does it move on to the comic
        // page.
        assertTrue(second.findViewById(R.id.main).getBackground() instanceof BitmapDrawable);
        assertNull(shadowOf(second).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BookshelfActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theComicPageShowsTheBundledChaptersAndRefreshesThemFromThePortal() throws Exception {
        BookshelfActivity page = comicPage();
        String content = new String(CacheManager.readAssetBytes(page, "content.xml"), StandardCharsets.UTF_8);
        // Splitting on the opening tag yields one more piece than there are tags. For example, 8
        // chapters give 9 pieces, so length minus 1 is the bundled chapter count.
        assertEquals(content.split("<categoryleaf>").length - 1, page.chapterAdapterRef.getCount());
        assertEquals("星港少年", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        // nothing read yet: no "continue" button
        assertEquals(View.GONE, page.followButton.getVisibility());

        // The bundled adapter is kept so the wait below can tell when the refresh has swapped in a
        // new one.
        Object bundled = page.chapterAdapterRef;
        page.onMenuOpened(0, null);
        GridView menu = (GridView) BookshelfActivity.getMenuPopup(page).getContentView()
                .findViewById(R.id.gv_bookshelf_menu);
        // Menu item 0 is the refresh. It asks the portal for the chapter list, which replies with
        // 8 chapters.
        menu.performItemClick(null, 0, 0);
        waitFor("the refreshed grid", () -> page.chapterAdapterRef != bundled);
        assertTrue(requested("/portal/services/category/rescontent?categoryId=060000101&pageSize=100&pageNum=1"));
        assertEquals(8, page.chapterAdapterRef.getCount());
    }

    @Test
    public void theBannerFillsWithTheAdverts() throws Exception {
        BookshelfActivity page = comicPage();
        waitFor("the banner", () -> BookshelfActivity.getDragView(page).getChildCount() == 3);
        assertTrue(requested("/portal/services/advertisementx/listx"));
        // the scrolling text advert, measured without a width, still ends its measure
        View text = BookshelfActivity.getDragView(page).getChildAt(1).findViewById(R.id.book_cover_info);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The measure runs on a daemon thread that is joined for at most ten seconds. A measure
        // that never returns therefore fails the assertion instead of hanging the run.
        Thread measure = new Thread(() -> text.measure(unspecified, unspecified));
        measure.setDaemon(true);
        measure.start();
        measure.join(10000);
        assertFalse(measure.isAlive());

        // a multi-image advert without image links still gets its banner page
        HashMap advert = new HashMap();
        advert.put("type", "2");
        advert.put("img", "http://127.0.0.1:9595/res/ad2.png");
        AdvertisementResponse noLinks = new AdvertisementResponse();
        noLinks.advertisements.add(advert);
        noLinks.reiterationTime = noLinks.groupTime = "5";
        // Handing the response straight to onBannerResult replaces the banner with this one
        // advert, whose list of image links is missing.
        page.onBannerResult(noLinks);
        assertEquals(1, BookshelfActivity.getDragView(page).getChildCount());
        // and a tap on its image opens nothing
        BookshelfActivity.getDragView(page).getChildAt(0).findViewById(R.id.book_cover_layout_img1).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aBannerPageAskedForBeforeLayoutShowsOnceLaidOut() {
        HorizontalDragView banner = new HorizontalDragView(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            banner.addView(new ImageView(RuntimeEnvironment.getApplication()));
        }
        // a restored banner index, before the first layout gives the view a width
        banner.scrollToPage(2);
        banner.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
        // After an exact 480 px measure, page 2 lies at 2 × 480 = 960 px, so the requested page is
        // applied once the width exists.
        assertEquals(960, banner.getScrollX());
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void theChapterBarShowsOnceTheChapterListReachesTheTitleBar() {
        BookshelfActivity page = comicPage();
        ScrollView scroll = page.findViewById(R.id.store_chapterinfo);
        View bar = page.findViewById(R.id.chapterlist2);
        int[] list = new int[2];
        page.findViewById(R.id.chapterlist).getLocationInWindow(list);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0);
        // the title bar is 50 dp, 50 px here: the list's top 60 px down is below it, 40 px down under it
        int[] tops = {list[1], 60, 40};
        int[] shown = {View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            // Scrolling by the list's window top minus the wanted top places the list that far
            // down. A wanted top of 40 puts it under the 50 px title bar. The first entry scrolls
            // by zero.
            scroll.scrollTo(0, list[1] - tops[i]);
            // The bar's visibility is set on touch movement, so a move event follows each scroll.
            scroll.dispatchTouchEvent(move);
            assertEquals("list top " + tops[i], shown[i], bar.getVisibility());
        }
    }

    @Test
    public void aFreeChapterOpensThePlayerWithItsPlayUrl() {
        BookshelfActivity page = comicPage();
        tapChapter(page, 1);
        // The player is started for a result after an asynchronous step, so the test polls for it.
        waitFor("the player", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PlayerMode.getInstance().getPlayerClass().getName(), player.getComponent().getClassName());
        assertEquals("060000101002", player.getStringExtra("chapterId"));
        assertEquals("http://127.0.0.1:9595/portal/services/content/chapter?contentId=060000101&chapterId=060000101002",
                player.getStringExtra("link"));
        // read in the player, the chapter gets its read mark on the comic page
        Robolectric.buildActivity(P2fPlayerActivity.class, player).setup();
        GridView grid = chapterGrid(page);
        View cell = page.chapterAdapterRef.getView(1, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.progressbar_chapter_status2).getVisibility());
    }

    @Test
    public void aChargedChapterOpensThePurchaseDialogAndTheOrderEndsUnpaid() {
        BookshelfActivity page = comicPage();
        tapChapter(page, 3);
        // The wait requires the purchase button inside the dialog, not just any latest dialog.
        waitFor("the purchase dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296333) != null);
        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) purchase.findViewById(2131296313)).getText().toString().startsWith("单话购买"));
        purchase.findViewById(2131296333).performClick();
        // The order reply ends in this toast, and no player is started for the charged chapter.
        waitFor("the order reply", () -> "网络连接异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("/portal/services/order/spr?contentCode=060000101004&productID=P060000101004"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void theUserCentreLogsOut() {
        UserCenterActivity centre = userCentre(comicPage());
        centre.findViewById(2131296684).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) confirm.findViewById(2131296676)).getText().toString().contains(USER));
        confirm.findViewById(2131296678).performClick();
        // Logout completes after a delay, and 1500 ms of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(AppConfig.whitelistState);
        // Reopening the settings store shows the saved login state written as false.
        BookmarkStore settings = new BookmarkStore(centre, 4);
        assertEquals("false", settings.getSetting(BookmarkStore.stateColumn));
        settings.close();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void theUserCentreOpensNoOrderPageForAUserWithoutOrders() {
        BookData info = new BookData();
        // The order service returns no orders for this user name, so the centre shows a toast
        // instead of opening the order page.
        info.name = "000003";
        Intent intent = new Intent(comicPage(), UserCenterActivity.class)
                .putExtra("UserCenterInfo", info).putExtra("MyOrderPage", "true");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        assertNull(shadowOf(centre).getNextStartedActivity());
        assertEquals(centre.getString(2131165341), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrdersShowsTheComboPackagesAndOrderingFailsUnpaid() {
        UserCenterActivity centre = userCentre(comicPage());
        centre.findViewById(2131296683).performClick();
        waitFor("my orders", () -> shadowOf(centre).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.list_view_order);
        // The order page lists two combo packages.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("漫画畅读包", ((TextView) row.findViewById(R.id.cp_name)).getText().toString());

        row.findViewById(R.id.btn_subscribe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn).performClick();
        String unpaid = orders.getResources().getString(2131165345);
        waitFor("the order reply", () -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("/portal/services/order/spr?productID=C0101"));
        // Rebinding row 0 after the failed order shows its button still offering to order.
        assertEquals("订购", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_subscribe))
                .getText().toString());
    }

    @Test
    public void theWholeWorkBuyAsksForTheLoginFirstAndThenEndsUnpaid() {
        AppConfig.whitelistState = null;
        BookshelfActivity page = comicPage();
        registerUser(USER, "secret1");
        // Without a user, the first buy tap goes to the login screen. The account is registered
        // first so that login can succeed.
        page.findViewById(R.id.buy).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, com.melvenia.loginlib.R.id.edt_phone_num, USER);
        type(login, com.melvenia.loginlib.R.id.edt_password, "secret1");
        login.findViewById(com.melvenia.loginlib.R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);

        ClientUtils.lastCallTime = 0;
        // Once logged in, the same tap shows the whole-work price prompt.
        page.findViewById(R.id.buy).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该作品可整部购买，收费5.0元，是否订购 ？",
                ((TextView) prompt.findViewById(R.id.bookshelf_auto_subscribe_explain)).getText().toString());
        prompt.findViewById(R.id.bookshelf_auto_subscribe_affrim).performClick();
        String unpaid = page.getResources().getString(2131165279);
        waitFor("the order reply", () -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("/portal/services/subscribecs/scsx?&productID=S060000101"));
    }

    @Test
    public void aChapterTapWithoutAUserAsksForTheLoginFirst() {
        AppConfig.whitelistState = null;
        BookshelfActivity page = comicPage();
        // The request count is noted before the tap, so only requests sent after it are searched.
        int sent = portal.requests().size();
        tapChapter(page, 1);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must not reach the subscription auth service before a user has logged in.
        assertFalse(portal.requests().subList(sent, portal.requests().size()).stream()
                .anyMatch(r -> r.startsWith("/portal/services/auth/sub/xml")));
    }

    @Test
    public void backOnTheComicPageOpensTheExitDialog() {
        BookshelfActivity page = comicPage();
        // The test waits for the three recommended works, which the exit dialog shows.
        waitFor("the recommended works", () -> page.pageItems.size() == 3);
        // Back is consumed: it shows the exit dialog and sets exitRequested.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("主人=^ω^=走了要记得回来哦！",
                ((TextView) exit.findViewById(R.id.alert_file_title)).getText().toString());
        assertTrue(page.exitRequested);
        // a recommended work's cover with no browser here to open its page says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        exit.findViewById(R.id.relative1).performClick();
        assertEquals("没有可以打开该作品的应用", ShadowToast.getTextOfLatestToast());

        // The stay button dismisses the dialog, clears exitRequested and keeps the page open.
        exit.findViewById(R.id.btn_exit_stay).performClick();
        assertFalse(exit.isShowing());
        assertFalse(page.exitRequested);
        assertFalse(page.isFinishing());
    }
}
