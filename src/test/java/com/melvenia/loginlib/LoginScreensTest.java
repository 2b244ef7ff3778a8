/*
 * Runs login, registration, password reset, password change and SMS login through the login
 * library's screens and its sign-in service, plus two demo screens. Successful results are
 * confirmed by logging in again through LoginManager, or by a later start through laterStart. The
 * shared result field catches what the login screen hands back. One test holds AsyncTask requests
 * pending so their loading dialogs can be cancelled.
 */
package com.melvenia.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.melvenia.loginlib.ui.AgreementActivity;
import com.melvenia.loginlib.ui.ChangePasswordActivity;
import com.melvenia.loginlib.ui.GetbackPasswordActivity;
import com.melvenia.loginlib.ui.LoginActivity;
import com.melvenia.loginlib.ui.RegisterActivity;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.sdk.LoginManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** J24-J28 through the login screens, against the sign-in stand-in, and the two demo screens (J31). */
public class LoginScreensTest extends LoginTestSupport {
    /**
     * This field holds the LoginBean the login screen passes back. It stays null unless a login
     * succeeds.
     */
    private final AtomicReference<LoginBean> result = new AtomicReference<>();

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        registerUser("13900000002", "secret2");
        LoginActivity login = loginScreen(result::set);
        type(login, R.id.edt_phone_num, "13900000002");
        type(login, R.id.edt_password, "wrong22");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong password, the screen stays open and the callback receives nothing.
        assertFalse(login.isFinishing());
        assertNull(result.get());
    }

    @Test
    public void registerWithTheIssuedCode() {
        LoginActivity login = loginScreen(result::set);
        type(login, R.id.edt_phone_num, "13900000003");
        RegisterActivity register = open(login, R.id.btn_register, RegisterActivity.class);
        register.findViewById(R.id.btn_get_captcha).performClick();
        // The code button turns disabled once the code has been issued, which signals that the
        // service now holds a code for this phone.
        waitFor("the code", () -> !register.findViewById(R.id.btn_get_captcha).isEnabled());
        type(register, R.id.edt_register_password, "secret3");
        type(register, R.id.edt_register_confirm_password, "secret3");
        type(register, R.id.edt_register_captcha, signin.verifyCode("13900000003"));
        ((CheckBox) register.findViewById(R.id.ckb_agreement)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitFor("the registration", register::isFinishing);
        assertEquals(register.getString(R.string.info_register_success), ShadowToast.getTextOfLatestToast());
        // A fresh login with the new password proves the account was created.
        assertTrue(LoginManager.loginByAccount(app, "13900000003", "secret3").isSuccess());
    }

    @Test
    public void resetThePasswordWithTheIssuedCode() {
        registerUser("13900000004", "oldpass4");
        LoginActivity login = loginScreen(result::set);
        type(login, R.id.edt_phone_num, "13900000004");
        GetbackPasswordActivity reset = open(login, R.id.txt_get_psd, GetbackPasswordActivity.class);
        reset.findViewById(R.id.login_btn_get_verify).performClick();
        waitFor("the code", () -> !reset.findViewById(R.id.login_btn_get_verify).isEnabled());
        type(reset, R.id.login_edt_pwd, "newpass4");
        type(reset, R.id.login_edt_pwd_confirm, "newpass4");
        type(reset, R.id.login_edt_verify, signin.verifyCode("13900000004"));
        reset.findViewById(R.id.login_btn_confirm).performClick();
        waitFor("the reset", reset::isFinishing);
        assertTrue(LoginManager.loginByAccount(app, "13900000004", "newpass4").isSuccess());
        // The old password must fail, which shows the reset replaced the password rather than
        // adding another.
        assertFalse(LoginManager.loginByAccount(app, "13900000004", "oldpass4").isSuccess());
    }

    @Test
    public void changeThePasswordOfTheStoredPhone() {
        registerUser("13900000005", "oldpass5");
        LoginManager.setPhoneNumber(app, "13900000005");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginService.startChangePasswordActivity(caller);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        type(change, R.id.ed_oldPassword, "oldpass5");
        type(change, R.id.ed_password, "newpass5");
        type(change, R.id.ed_confirmPassword, "newpass5");
        change.findViewById(R.id.btn_sure).performClick();
        waitFor("the change", change::isFinishing);
        assertEquals(change.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // A later start logs in with the stored phone, which confirms the change kept it.
        assertEquals("13900000005", laterStart(caller).phoneNum);
    }

    @Test
    public void theLoadingDialogOfAResetAChangeOrASignUpCancelsItsRequest() {
        // the requests wait, so the user can cancel them with Back on the loading dialog
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        GetbackPasswordActivity reset = Robolectric.buildActivity(GetbackPasswordActivity.class).setup().get();
        type(reset, R.id.login_edt_account, "13900000010");
        type(reset, R.id.login_edt_pwd, "newpass0");
        type(reset, R.id.login_edt_pwd_confirm, "newpass0");
        type(reset, R.id.login_edt_verify, "123456");
        LoginManager.setPhoneNumber(app, "13900000010");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.ed_oldPassword, "oldpass0");
        type(change, R.id.ed_password, "newpass0");
        type(change, R.id.ed_confirmPassword, "newpass0");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (View sure : new View[] {reset.findViewById(R.id.login_btn_confirm), change.findViewById(R.id.btn_sure),
                register.findViewById(R.id.btn_register_sms)}) {
            sure.performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // 10 ms of looper time lets the dialog settle before Back is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loading.isShowing());
            // the button takes another attempt
            sure.performClick();
            assertNotSame(loading, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void smsLoginLinksTheSentOrderToThePhone() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM is set up first, so the SMS login can send its message.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        LoginActivity login = loginScreen(result::set);
        // another account logged in with its password before
        registerUser("13900000009", "secret9");
        LoginManager.setPhoneNumber(app, "13900000009");
        LoginManager.setPassword(app, "secret9");
        login.findViewById(R.id.btn_login_sms).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor("the SMS", () -> sms.getLastSentTextMessageParams() != null);
        assertEquals("1060000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The sent text is fed back as if it came from another phone. The login result then
        // carries that phone, not the stored one.
        signin.smsReceived("13900000006", sms.getLastSentTextMessageParams().getText());
        waitFor("the SMS login", login::isFinishing);
        assertEquals("13900000006", result.get().phoneNum);
        // later starts log in the phone that logged in last, with the key its login stored
        assertEquals("13900000006", laterStart(login).phoneNum);
        // The check is repeated to show that the stored key still works on a second later start.
        assertEquals("13900000006", laterStart(login).phoneNum);
    }

    @Test
    public void theAgreementPageLoadsInTheWebView() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AgreementActivity agreement = open(register, R.id.img_agreement, AgreementActivity.class);
        WebView webView = agreement.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:1884/ClientOP/protocol.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theEncryptLibScreenShowsTheUserKey() {
        Activity main = Robolectric.buildActivity(com.brinevik.encryptlib.MainActivity.class).setup().get();
        String shown = text(main, com.brinevik.encryptlib.R.id.key_text_view);
        assertFalse(shown.isEmpty());
        // The shown key must equal the ENCRYPTLIB_USER_KEY environment variable.
        assertEquals(System.getenv("ENCRYPTLIB_USER_KEY"), shown);
    }

    @Test
    public void theLoginSdkDemoScreenSetsItsLayout() {
        Activity demo = Robolectric.buildActivity(com.melvenia.loginsdk.MainActivity.class).setup().get();
        assertNotNull(demo.findViewById(com.melvenia.loginsdk.R.id.main));
    }
}
