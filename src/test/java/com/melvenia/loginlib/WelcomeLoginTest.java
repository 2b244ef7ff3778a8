package com.melvenia.loginlib;

import static com.melvenia.loginlib.LoginTestSupport.registerUser;
import static com.melvenia.loginlib.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evtevex.WelcomeActivity;
import com.melvenia.loginsdk.sdk.LoginManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import signin.SigninServer;
import unnamed.BookmarkStore;
import unnamed.AppConfig;

/** J24: the background login that the start screen runs with the stored account. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLoginTest {
    private static SigninServer signin;
    private static PortalServer portal;

    @BeforeClass
    public static void startServers() {
        signin = SigninServer.start();
        portal = PortalServer.start();
    }

    @AfterClass
    public static void stopServers() {
        portal.stop();
        signin.stop();
    }

    @Test
    public void theStartScreenLogsInWithTheStoredAccount() {
        Context app = RuntimeEnvironment.getApplication();
        registerUser(app, signin, "13900000008", "secret8");
        LoginManager.setPhoneNumber(app, "13900000008");
        LoginManager.setPassword(app, "secret8");
        LoginProxy.getInstance().setIsLogout(false);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001234567890");
        // not the first start any more: the start screen takes the splash path with its login
        BookmarkStore store = new BookmarkStore(app, 4);
        store.updateSetting(BookmarkStore.isFirstColumn, "false");
        store.close();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // a successful login sends the visit log once and clears the counter
        waitFor("the visit log", () -> portal.requests().stream()
                .anyMatch(r -> r.startsWith("/app/services/visit/login/log")));
        assertEquals(0, AppConfig.counter);
        // the app's login callback (BookshelfActivity.response) keeps the phone
        assertEquals("13900000008", AppConfig.whitelistState);
    }
}
