/*
 * Drives the settings, about and feedback, share and more-content screens, each reached from the
 * comic page through a real click. Each test builds the intent that was started into the next
 * activity, so the screens are chained the way the app launches them. Replies that arrive
 * asynchronously are awaited with waitFor, and portal traffic is checked through requested.
 */
package com.evtevex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.evtevex.AboutActivity;
import com.evtevex.BookshelfActivity;
import com.evtevex.HelpActivity;
import com.evtevex.MoreContentActivity;
import com.evtevex.MyApplication;
import com.evtevex.R;
import com.evtevex.ShareActivity;
import com.evtevex.TestSupport;
import com.melvenia.loginlib.LoginService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CacheManager;

/**
 * Settings (J11; its update row is in UpdateManagerTest), about and feedback (J12), share (J13) and
 * more content (J14), opened from the comic page.
 */
public class ScreenJobsTest extends TestSupport {

    @Before
    public void logIn() {
        // Setting whitelistState before every test makes the app treat the session as logged in,
        // so none of these screens detours to the login screen.
        AppConfig.whitelistState = "13900000004";
    }

    @Test
    public void theSettingsToggleAutoLoginAndOpenTheAboutRows() {
        HelpActivity help = open(comicPage(), R.id.drawable_three, HelpActivity.class);
        ToggleButton toggle = (ToggleButton) help.findViewById(R.id.setting_auto_login);
        // The stored flag is read first so the test works whichever way the setting starts. The
        // two clicks flip it and then flip it back, leaving it as it was found.
        boolean before = LoginService.getAutoLogin();
        assertEquals(before, toggle.isChecked());
        toggle.performClick();
        assertEquals(!before, LoginService.getAutoLogin());
        toggle.performClick();
        assertEquals(before, LoginService.getAutoLogin());

        help.findViewById(R.id.aboutitem).performClick();
        // The about and help rows start the same kind of screen and differ only by showWay: 1 for
        // about, 0 for help. The default of -1 makes a missing extra fail the check.
        assertEquals(1, shadowOf(help).getNextStartedActivity().getIntExtra("showWay", -1));
        help.findViewById(R.id.helpitem).performClick();
        assertEquals(0, shadowOf(help).getNextStartedActivity().getIntExtra("showWay", -1));
    }

    @Test
    public void feedbackWithTextIsSentAndEmptyTextIsRefused() {
        AboutActivity about = open(open(comicPage(), R.id.drawable_three, HelpActivity.class), R.id.helpitem2,
                AboutActivity.class);
        // showWay is a static field, so arriving through the second help row must have set it to
        // 2, the feedback mode.
        assertEquals(2, AboutActivity.showWay);
        Resources res = about.getResources();
        EditText input = (EditText) about.findViewById(R.id.feedback_input);
        // An empty submit and a blank submit each raise their own toast. The blank text is also
        // cleared, and neither submit sends anything.
        about.findViewById(R.id.feedback_submit_button).performClick();
        assertEquals(res.getString(2131165256), ShadowToast.getTextOfLatestToast());
        input.setText("   ");
        about.findViewById(R.id.feedback_submit_button).performClick();
        assertEquals(res.getString(2131165257), ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertFalse(requested("/portal/services/feedbackx/fbxml"));

        input.setText("希望多更新几话");
        about.findViewById(R.id.feedback_submit_button).performClick();
        String thanks = res.getString(2131165258);
        // The thanks toast appears only once the service replies, so the test polls for it instead
        // of asserting right after the click.
        waitFor("the feedback reply", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("/portal/services/feedbackx/fbxml"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void shareStartsTheMessageAndTheChooserWithTheComicsTextAndCover() {
        BookshelfActivity page = comicPage();
        // The share carries the cached cover file, so the test waits until the cover link is known
        // and its file exists on disk.
        waitFor("the cover", () -> BookshelfPurchaseHelper.imageUrl != null
                && new File(CacheManager.getInstance(page).getCachePath(BookshelfPurchaseHelper.imageUrl)).exists());
        File cover = new File(CacheManager.getInstance(page).getCachePath(BookshelfPurchaseHelper.imageUrl));
        page.findViewById(R.id.drawable_two).performClick();
        // The controller is kept so the share screen can be destroyed at the end.
        ActivityController<ShareActivity> visit = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        ShareActivity share = visit.get();

        share.findViewById(2131296651).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text, text.startsWith("我正在看《星港少年》。")
                && text.endsWith("http://wap.comics.example/portalone/u.do?id=60000101"));

        share.findViewById(2131296652).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which must repeat the SMS text and attach
        // the cover file as a Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(cover), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // closed, it leaves the comic page on top, where the update prompt shows
        share.findViewById(2131296671).performClick();
        // Destroying the share screen has to hand the top-activity slot back to the comic page.
        visit.destroy();
        assertSame(page, MyApplication.getInstance().getTopActivity());
    }

    @Test
    public void moreContentLoadsItsLinkInTheWebView() {
        BookshelfActivity page = comicPage();
        page.onMenuOpened(0, null);
        GridView menu = (GridView) BookshelfActivity.getMenuPopup(page).getContentView()
                .findViewById(R.id.gv_bookshelf_menu);
        // In the menu grid, item 1 is the more-content entry.
        menu.performItemClick(null, 1, 1);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MoreContentActivity.class.getName(), intent.getComponent().getClassName());
        MoreContentActivity more = Robolectric.buildActivity(MoreContentActivity.class, intent).setup().get();
        WebView web = (WebView) more.findViewById(R.id.WebView3);
        assertEquals("http://portal.example/portalone/urltransfer.do?id=XZKHD", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Calling the client directly shows that a followed link loads in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/next.html");
        assertEquals("http://portal.example/next.html", shadowOf(web).getLastLoadedUrl());
    }
}
