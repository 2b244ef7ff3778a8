package com.melvenia.loginlib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.melvenia.loginsdk.sdk.LoginManager;

import java.util.function.BooleanSupplier;

import signin.SigninServer;

/** Helpers shared by the login tests. */
final class LoginTestSupport {

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads meanwhile. */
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

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers an account on the stand-in through the SDK, with the code the stand-in issued. */
    static void registerUser(Context context, SigninServer signin, String phone, String password) {
        assertTrue(LoginManager.getCAPTCHA(context, phone, 2).isSuccess());
        assertTrue(LoginManager.register(context, phone, password, signin.verifyCode(phone)).isSuccess());
    }

    private LoginTestSupport() {
    }
}
