/*
 * Runs one login off the UI thread for LoginActivity and shows a cancellable loading dialog while
 * it runs. doInBackground calls either the SMS login or the account login in LoginManager,
 * depending on isFastLogin, which the caller sets before execute. onPostExecute forwards every
 * response, null included, to LoginProxy. On success it stores account credentials, enables
 * auto-login and closes the activity; otherwise it shows a toast. Cancelling the dialog cancels
 * the task, so onCancelled dismisses the dialog in place of onPostExecute.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;

import com.melvenia.loginlib.LoginProxy;
import com.melvenia.loginlib.QuickLoadingDialog;
import com.melvenia.loginlib.R;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class LoginTask extends AsyncTask<String, Void, ResponseBean> {

    private QuickLoadingDialog dialog;
    final LoginActivity activity;
    boolean isFastLogin;
    String password;
    String phoneNumber;

    LoginTask(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new QuickLoadingDialog(activity,
                new QuickLoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onCanceled() {
                        LoginTask.this.cancel(true);
                    }
                });
        dialog.show();
    }

    @Override
    protected ResponseBean doInBackground(String... params) {
        if (isFastLogin) {
            return LoginManager.loginBySms(activity);
        } else {
            // Kept in fields so that onPostExecute, which runs afterwards on the UI thread, can
            // save the credentials that succeeded.
            phoneNumber = params[0];
            password = params[1];
            return LoginManager.loginByAccount(activity, params[0], params[1]);
        }
    }
    
    @Override
    protected void onPostExecute(ResponseBean responseBean) {
    	if (dialog != null) {
    		dialog.dismiss();
    		dialog = null;
    	}
        // Called before the success check, so the proxy also sees failures and null responses.
        LoginProxy.getInstance().onLoginResponse(responseBean);
        if (responseBean != null && responseBean.isSuccess()) {
            if (!isFastLogin) {
                LoginManager.setPhoneNumber(activity, phoneNumber);
                LoginManager.setPassword(activity, password);
            }
            LoginManager.setAutoLogin(activity, true);
            activity.finish();
        } else if (responseBean != null) {
            ToastUtil.displayToast(activity,responseBean.message);
       }else {
           ToastUtil.displayToast(activity,R.string.toast_network_error);
       }
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	if (dialog != null) {
    		dialog.dismiss();
    		dialog = null;
    	}
    }
}
