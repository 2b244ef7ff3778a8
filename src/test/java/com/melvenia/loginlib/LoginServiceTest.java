/*
 * Drives LoginService from a plain Robolectric activity and checks the LoginBean each call hands
 * to its callback. The visitor test runs two anonymous logins and requires one non-empty id from
 * both and from LoginManager's store. The logout test stores an account, logs out, finishes a
 * login on LoginActivity by typing the password, then simulates fresh starts with laterStart until
 * a second logout leaves nothing to log in. Results arrive asynchronously, so each one is awaited
 * with waitFor before it is checked.
 */
package com.melvenia.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.melvenia.loginlib.ui.LoginActivity;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.bean.UserStatusEnum;
import com.melvenia.loginsdk.sdk.LoginManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J24 (the login screen after a logout), J29 and J30 through LoginService, against the sign-in stand-in. */
public class LoginServiceTest extends LoginTestSupport {
    private Activity caller;

    @Before
    public void setUp() {
        // A set-up activity is the caller handed to every LoginService call in these tests.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void visitorLoginKeepsItsId() {
        AtomicReference<LoginBean> first = new AtomicReference<>();
        // The callback stores the bean; waitFor polls until the reference is non-null.
        LoginService.loginByVisitor(caller, first::set);
        waitFor("the visitor login", () -> first.get() != null);
        assertEquals(UserStatusEnum.Anonymous, first.get().userStatusEnum);
        String id = first.get().AnonymousId;
        // A non-empty id ensures the second login's equality check shows a kept id, not two
        // blanks.
        assertFalse(id.isEmpty());
        assertEquals(id, LoginManager.getAnonymousId(app));

        AtomicReference<LoginBean> again = new AtomicReference<>();
        LoginService.loginByVisitor(caller, again::set);
        waitFor("the second visitor login", () -> again.get() != null);
        assertEquals(id, again.get().AnonymousId);
    }

    @Test
    public void afterLogoutTheUserLogsInOnTheScreenAndLaterLoginsWorkAgain() {
        registerUser("13900000007", "secret7");
        LoginManager.setPhoneNumber(app, "13900000007");
        LoginManager.setPassword(app, "secret7");
        // as the user centre's logout confirmation does (LogoutConfirmListener)
        LoginService.logout();
        LoginProxy.getInstance().setIsLogout(true);

        AtomicReference<LoginBean> result = new AtomicReference<>();
        // After a logout the foreground login does not finish by itself: no result yet, the stored
        // phone prefilled and the password left empty for the user.
        LoginActivity login = loginScreen(result::set);
        assertNull(result.get());
        assertEquals("13900000007", text(login, R.id.edt_phone_num));
        assertEquals("", text(login, R.id.edt_password));
        type(login, R.id.edt_password, "secret7");
        login.findViewById(R.id.btn_login).performClick();
        // The screen finishes itself after a successful login, so isFinishing marks completion.
        waitFor("the login", login::isFinishing);
        assertEquals("13900000007", result.get().phoneNum);

        // later starts log in with the stored password, then with the key its login stored
        assertEquals("13900000007", laterStart(caller).phoneNum);
        // A second fresh proxy must still log in from what the first one left behind.
        assertEquals("13900000007", laterStart(caller).phoneNum);
        LoginService.logout();
        // Null here means the background login started no task after the second logout.
        assertNull(laterStart(caller));
    }
}
