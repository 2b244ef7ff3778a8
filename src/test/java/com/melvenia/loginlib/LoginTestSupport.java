/*
 * Helpers for the login tests, built on the shared TestSupport. loginScreen turns a foreground
 * LoginService.login into a running LoginActivity by replaying the intent the caller started.
 * laterStart simulates a new process with a fresh LoginProxy and auto-login turned on, then
 * reports the account it logged in.
 */
package com.melvenia.loginlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.evtevex.TestSupport;
import com.melvenia.loginlib.ui.LoginActivity;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.iface.ILoginCallBack;
import com.melvenia.loginsdk.sdk.LoginManager;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the login tests. */
abstract class LoginTestSupport extends TestSupport {
    /**
     * The application context under which LoginManager's settings are stored.
     */
    protected final Context app = RuntimeEnvironment.getApplication();

    /** A login the app asks for in the foreground that needs the screen: LoginService opens LoginActivity. */
    static LoginActivity loginScreen(ILoginCallBack callback) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginService.login(caller, callback, false);
        // Robolectric records started activities instead of launching them; the recorded intent is
        // replayed into a real LoginActivity so whatever it carries reaches the screen.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The background login of a later start: a new process has a new LoginProxy, and the start's
     * IMSI check turns auto-login on for the same SIM. The account it logs in, or null for none.
     */
    static LoginBean laterStart(Activity caller) {
        LoginManager.setAutoLogin(caller, true);
        // A new proxy instead of getInstance(), so nothing held by the shared instance carries
        // over.
        LoginProxy proxy = new LoginProxy();
        AtomicReference<LoginBean> result = new AtomicReference<>();
        proxy.login(caller, result::set, true);
        // No task means the proxy chose not to log in in the background, reported as null.
        if (proxy.task == null) {
            return null;
        }
        // Waiting for the task to finish, not for a result, lets a login that never calls back
        // still return null.
        waitFor("the background login", () -> proxy.task.getStatus() == AsyncTask.Status.FINISHED);
        return result.get();
    }
}
