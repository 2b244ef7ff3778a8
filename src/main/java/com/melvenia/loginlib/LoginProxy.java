/*
 * Runs one login attempt at a time and routes its result to the caller's callback. login and
 * loginByVisitor store the context, callback and background flag in fields that every later step
 * reads. login then picks a path: a set logout flag goes straight to failure handling, otherwise
 * the network type and stored credentials choose a carrier login, a stored-credential login or
 * failure handling. Each network login runs in LoginTask, which shows the wait dialog before it
 * starts and then hands its response to loginActionBack. That method closes the dialog and either
 * saves the credentials and notifies the callback, or handles the failure.
 */
package com.melvenia.loginlib;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.melvenia.loginlib.ui.LoginActivity;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.bean.NetworkTypeEnum;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.bean.UserStatusEnum;
import com.melvenia.loginsdk.iface.ILoginCallBack;
import com.melvenia.loginsdk.sdk.AppContext;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

import unnamed.AppConfig;
import unnamed.ClientUtils;
import unnamed.ApiRequest;
import unnamed.RequestManager;

public class LoginProxy {

    private static LoginProxy loginProxy = null;

    /**
     * Creates the shared instance on first use; LoginService sends all its calls through it, so
     * fields such as mIsLogout keep their value from one login to the next.
     */
    public static LoginProxy getInstance() {
        if (loginProxy == null) {
            loginProxy = new LoginProxy();
        }
        return loginProxy;
    }

    public LoginProxy() {
    }

    /**
     * When true, the next login makes no network attempt and calls loginActionBack(null) instead,
     * which ends in loginFail; onLoginResponse clears it on a successful response.
     */
    public void setIsLogout(boolean isLogout) {
        mIsLogout = isLogout;
    }

    /**
     * When true, showDialog returns at once and loginFail shows no toast and opens no screen.
     */
    private boolean mIsBackground;
    private ILoginCallBack mLoginCallBack;
    Context mContext;

    public void login(Context context, ILoginCallBack callBack, boolean isBackground) {
        mContext = context;
        mLoginCallBack = callBack;
        mIsBackground = isBackground;
        loginAction();
    }

    /**
     * Always runs in foreground mode and skips both the logout check and the network choice.
     */
    public void loginByVisitor(Context context, ILoginCallBack callBack){
        mContext=context;
        mLoginCallBack=callBack;
        mIsBackground=false;
        startLoginTask(LOGIN_BY_VISITOR);
	}

    /**
     * The login in flight; startLoginTask cancels it before replacing it, and the dialog's cancel
     * listener cancels it too.
     */
    LoginTask task = null;
    /**
     * Stays NONE until getTrueNetWork runs, which loginAction does on each non-logout login.
     */
    private NetworkTypeEnum netWorkType = NetworkTypeEnum.NONE;

    private void getTrueNetWork() {
        netWorkType = LoginManager.getNetworkType(mContext);
    }

    /**
     * Type codes given to LoginTask's constructor and matched in doLogin.
     */
    private final int LOGIN_BY_CMWAP = 0;
    private final int LOGIN_BY_USER = 1;
    private final int LOGIN_BY_SMS = 2;
    private final int LOGIN_BY_VISITOR=3;

    /**
     * Chooses carrier login only on CMWAP with auto-login on, and only when no phone and
     * plain-password pair is stored or the SIM has changed. For example: CMWAP, auto-login on,
     * both values stored, same SIM gives false, so loginByOtherNet runs.
     */
    private boolean needLoginByCmwap() {
        boolean autoLogin = LoginManager.getAutoLogin(mContext);
        String phoneNumber = LoginManager.getPhoneNumber(mContext);
        String password = LoginManager.getPassword(mContext);
        // Only the plain password counts here; a stored encrypted password alone still leaves
        // hasStoredLogin false.
        boolean hasStoredLogin = !(phoneNumber == null || phoneNumber.equals("")) && !(password == null || password.equals(""));
        boolean isSIMChanged = LoginManager.isSIMChange(mContext);

        return netWorkType.equals(NetworkTypeEnum.CMWAP) && autoLogin && (!hasStoredLogin || isSIMChanged);
    }

    private void loginAction() {
        if (mIsLogout) {
            this.loginActionBack(null);
        } else {
            // Must run before needLoginByCmwap, which reads netWorkType.
            getTrueNetWork();

            if (needLoginByCmwap()) {
                loginByCmWap();
            } else {
                loginByOtherNet();
            }
        }
    }

    private void loginByCmWap() {
        startLoginTask(LOGIN_BY_CMWAP);
    }

    private boolean mIsLogout = false;

    private void loginByOtherNet() {
        boolean autoLogin = LoginManager.getAutoLogin(AppContext.getContext()); // 是否自动登陆
        // Stored credentials are reused only when the SIM is unchanged and auto-login is on: the
        // plain password, else the encrypted one that the last login stored. Otherwise a null
        // response goes to loginFail, which opens LoginActivity in the foreground.
        if (!LoginManager.isSIMChange(mContext) && autoLogin) {
            String name = LoginManager.getPhoneNumber(mContext);
            String pwd = LoginManager.getPassword(mContext);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                loginWithUserAndPassword(name, pwd, false);  // 手机号用户名、密码登录
                return;
            }
            // Reached only when the plain password or the number is empty; the "true" flag makes
            // doLogin call loginByKey instead of loginByAccount.
            String encryPwd = LoginManager.getEncryptedPassword(mContext);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(encryPwd)) {
                loginWithUserAndPassword(name, encryPwd, true);
                return;
            }
        }
            // Reached on a changed SIM, with auto-login off, or when no usable pair is stored.
            loginActionBack(null);
    }

    private void loginWithUserAndPassword(String userName, String password, boolean isEncryption) {
        // The flag is passed as a String because every task parameter is a String; doLogin needs
        // exactly name, password, flag in that order.
        startLoginTask(LOGIN_BY_USER, userName, password, (isEncryption) ? "true" : "false");
    }

    /**
     * The varargs become doInBackground's params; carrier and visitor logins pass none.
     */
    private void startLoginTask(int loginType, String... strings) {
        if (null != task) {
            task.cancel(true);
        }
        task = new LoginTask(loginType);
        // AsyncTask.execute runs onPreExecute on the calling thread, so this must be called from
        // the main thread.
        task.execute(strings);
    }

    /**
     * Passing true stops loginFail from opening LoginActivity again for a result that came from a
     * login screen.
     */
    public void onLoginResponse(ResponseBean<LoginBean> response) {
        // A login the user asked for on a screen ends the logged-out state.
        if (response != null && response.isSuccess()) {
            mIsLogout = false;
        }
        loginActionBack(response, true);
    }

    public void loginActionBack(ResponseBean<LoginBean> response) {
        loginActionBack(response, false);
    }

    public void loginActionBack(ResponseBean<LoginBean> response, boolean fromLoginScreen) {
        // Runs before the branch, so the dialog closes on success and failure alike.
        dismissDialog();
        if (response == null || !response.isSuccess()) {
            loginFail(response, fromLoginScreen);
        } else {
            loginCallback(response);
        }
    }

    /**
     * On a Login status with an encrypted password, it stores the number and encrypted password
     * and blanks the plain one, so the next auto-login takes the loginByKey path. On Anonymous it
     * stores the anonymous id. loginFail also calls this for error codes 1 and 2; the isSuccess
     * checks then skip the saving, and the callback still gets response.result, which may be null.
     */
    private void loginCallback(ResponseBean<LoginBean> response) {
        if (response != null) {
            if (response.isSuccess()) {
                if (response.result.userStatusEnum == UserStatusEnum.Login) {
                    if (!TextUtils.isEmpty(response.result.encryPassword)) {
                        String phoneNumber = LoginManager.getPhoneNumber(mContext);
                        LoginManager.setPhoneNumber(mContext,response.result.phoneNum);
                        LoginManager.setEncryptedPassword(mContext,response.result.encryPassword);
                        LoginManager.setPassword(mContext,""); // 设置密码为空
                        if(TextUtils.isEmpty(phoneNumber) || !phoneNumber.equals(response.result.phoneNum)){
                            LoginManager.setPassword(mContext,"");
                        }
                    }
                } else if (response.result.userStatusEnum == UserStatusEnum.Anonymous) {
                        LoginManager.setAnonymousId(mContext,response.result.AnonymousId);
                }
            }
            if (mLoginCallBack != null) {
                // The visit log request is sent only while counter is 1 and the response has a
                // result. counter is then reset to 0, so it fires once until something sets it
                // back to 1.
                if(AppConfig.counter==1 && response.result != null){
                    StringBuffer sb=new StringBuffer();
                    sb.append("http://203.0.113.20:9595/app/services/visit/login/log");
                    sb.append("?categoryId=").append(AppConfig.contentId);
                    ApiRequest request=new ApiRequest(sb.toString(), null,
                            null, 0,
                            1,false);
                    // Headers are filled for the phone number taken from the login result.
                    ClientUtils.fillRequestHeadersForUser(mContext,request, response.result.phoneNum,true);
                    RequestManager.getInstance(mContext).requestWithCache(request, null, true, false, true);
                    AppConfig.counter=0;
                }

                 mLoginCallBack.response(response.result);
            }
        }
    }

    /**
     * Nothing is shown in background mode. Error codes 1 and 2
     * go to the callback with a toast. Other failures open LoginActivity only when the response
     * did not come from onLoginResponse.
     */
    private void loginFail(ResponseBean<LoginBean> bean, boolean fromLoginScreen) {
        if (!mIsBackground) {
            if (bean != null && ((bean.errorCode == 1) || (bean.errorCode == 2))) {
                // Error codes 1 and 2 still reach the callback through loginCallback.
                this.loginCallback(bean);
                ToastUtil.displayToast(mContext, bean.message);
            } else {
                if (!fromLoginScreen) {
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }
            }
        }
    }
    // 登录与等待对话框
    private QuickLoadingDialog progressDialog_wait = null;

    /**
     * Replaces any dialog already open. The cancel listener closes the dialog and cancels the
     * current task.
     */
    final synchronized void showDialog(Context context) {
        if (mIsBackground) {
            return;
        }
        if (progressDialog_wait != null) {
            dismissDialog();
        }
        if (context == null) {
            return;
        }
        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                if (task != null) {
                    // A cancelled AsyncTask skips onPostExecute, so loginActionBack is not called
                    // and the callback gets nothing.
                    task.cancel(true);
                }
            }
        };
        progressDialog_wait = new QuickLoadingDialog(context, cancelListener);
        progressDialog_wait.show();
    }

    /**
     * A failing dismiss is printed and swallowed, and the field is cleared either way, so a second
     * call does nothing.
     */
    final void dismissDialog() {
        if (progressDialog_wait != null) {
            try {
                progressDialog_wait.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog_wait = null;
        }
    }


    class LoginTask extends AsyncTask<String, String, ResponseBean<LoginBean>> {

        private int loginType = LOGIN_BY_USER;

        LoginTask(int loginType) {
            this.loginType = loginType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is up while the request
            // runs.
            showDialog(mContext);
        }

        @Override
        protected ResponseBean<LoginBean> doInBackground(String... params) {
            // Runs off the main thread; every LoginManager login call happens here.
            return this.doLogin(params);
        }

        @Override
        protected void onPostExecute(ResponseBean<LoginBean> bean) {
            // A null result, for example from wrong parameters, goes on to failure handling.
            loginActionBack(bean);
        }

        private ResponseBean<LoginBean> doLogin(String... params) {
            ResponseBean<LoginBean> result = null;
            switch (loginType) {
                case LOGIN_BY_CMWAP:
                    result = LoginManager.loginByCmwap(mContext);
                    break;
                case LOGIN_BY_USER:
                    // A user login with any other parameter count leaves result null.
                    if (params != null && params.length == 3) {
                        if (params[2].equals("true")) {
                            result = LoginManager.loginByKey(mContext, params[0],
                                    params[1]);
                        } else {
                            result = LoginManager.loginByAccount(mContext, params[0],
                                    params[1]);
                        }
                        break;
                    }
                    break;
                case LOGIN_BY_SMS:
                    result = LoginManager.loginBySms(mContext);
                    break;
                case LOGIN_BY_VISITOR:
                    result = LoginManager.loginByVisitor(mContext);
                    break;
            }

            return result;
        }
    }
}
