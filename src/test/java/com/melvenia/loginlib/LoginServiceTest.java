package com.melvenia.loginlib;

import static com.melvenia.loginlib.LoginTestSupport.registerUser;
import static com.melvenia.loginlib.LoginTestSupport.text;
import static com.melvenia.loginlib.LoginTestSupport.type;
import static com.melvenia.loginlib.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenia.loginlib.ui.LoginActivity;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.bean.UserStatusEnum;
import com.melvenia.loginsdk.sdk.LoginManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.SigninServer;
import unnamed.AppConfig;

/** J29 and J30 through LoginService, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
    private static SigninServer signin;
    private Context app;
    private Activity caller;

    @BeforeClass
    public static void startServer() {
        signin = SigninServer.start();
    }

    @AfterClass
    public static void stopServer() {
        signin.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.counter = 0;
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void visitorLoginKeepsItsId() {
        AtomicReference<LoginBean> first = new AtomicReference<>();
        LoginService.loginByVisitor(caller, first::set);
        waitFor("the visitor login", () -> first.get() != null);
        assertEquals(UserStatusEnum.Anonymous, first.get().userStatusEnum);
        String id = first.get().AnonymousId;
        assertFalse(id.isEmpty());
        assertEquals(id, LoginManager.getAnonymousId(app));

        AtomicReference<LoginBean> again = new AtomicReference<>();
        LoginService.loginByVisitor(caller, again::set);
        waitFor("the second visitor login", () -> again.get() != null);
        assertEquals(id, again.get().AnonymousId);
    }

    @Test
    public void afterLogoutTheUserLogsInOnTheScreenAndLaterLoginsWorkAgain() {
        registerUser(app, signin, "13900000007", "secret7");
        LoginManager.setPhoneNumber(app, "13900000007");
        LoginManager.setPassword(app, "secret7");
        // as the user centre's logout confirmation does (LogoutConfirmListener)
        LoginService.logout();
        LoginProxy.getInstance().setIsLogout(true);

        AtomicReference<LoginBean> result = new AtomicReference<>();
        LoginService.login(caller, result::set, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(result.get());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("13900000007", text(login, R.id.edt_phone_num));
        assertEquals("", text(login, R.id.edt_password));
        type(login, R.id.edt_password, "secret7");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals("13900000007", result.get().phoneNum);

        AtomicReference<LoginBean> later = new AtomicReference<>();
        LoginService.login(caller, later::set, true);
        waitFor("the background login", () -> later.get() != null);
        assertEquals("13900000007", later.get().phoneNum);
    }
}
