/*
 * Stops the sign-in service, then asks LoginService for a login using a stored phone and password.
 * The test checks that the callback still runs, receives null, and that the no-connection toast
 * shows.
 */
package com.melvenia.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.sdk.LoginManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

/** With no sign-in service to reach, a login the app asks for ends in its callback and a toast. */
public class LoginErrorPathTest extends LoginTestSupport {

    @Test
    public void anUnreachableServiceReachesTheCallbackWithNoResult() {
        // The service is stopped before anything is stored, so every request made later fails.
        signin.stop();
        LoginManager.setPhoneNumber(app, "13900000009");
        LoginManager.setPassword(app, "secret9");
        AppConfig.counter = 1;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean called = new AtomicBoolean();
        AtomicReference<LoginBean> result = new AtomicReference<>();
        LoginService.login(caller, bean -> {
            result.set(bean);
            called.set(true);
        }, false);
        // The callback arrives asynchronously, so the flag is polled instead of checked at once.
        waitFor("the callback", called::get);
        assertNull(result.get());
        assertEquals("网络还没连接呢，请检查网络~", ShadowToast.getTextOfLatestToast());
    }
}
