/*
 * Starts the welcome screen with a registered account stored in LoginManager and a SIM subscriber
 * id set. It then waits until the background login has reached the server and the app's login
 * callback has updated AppConfig. The bookmark store setting makes the screen treat this as a
 * later start, not the first one.
 */
package com.melvenia.loginlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evtevex.WelcomeActivity;
import com.melvenia.loginsdk.sdk.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppConfig;
import unnamed.BookmarkStore;

/** J24: the background login that the start screen runs with the stored account. */
public class WelcomeLoginTest extends LoginTestSupport {

    @Test
    public void theStartScreenLogsInWithTheStoredAccount() {
        registerUser("13900000008", "secret8");
        LoginManager.setPhoneNumber(app, "13900000008");
        LoginManager.setPassword(app, "secret8");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the telephony shadow a subscriber id for the start screen's IMSI check.
        shadowOf(telephony).setSubscriberId("460001234567890");
        // not the first start any more: the start screen takes the splash path with its login
        BookmarkStore store = new BookmarkStore(app, 4);
        store.updateSetting(BookmarkStore.isFirstColumn, "false");
        // Closed before the activity starts, so the screen opens the store itself.
        store.close();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // a successful login sends the visit log once and clears the counter
        waitFor("the visit log", () -> requested("/app/services/visit/login/log"));
        assertEquals(0, AppConfig.counter);
        // the app's login callback (BookshelfActivity.response) keeps the phone
        assertEquals("13900000008", AppConfig.whitelistState);
    }
}
