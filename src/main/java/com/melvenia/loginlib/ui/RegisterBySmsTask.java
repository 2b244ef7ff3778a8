/*
 * Registers or logs in by SMS in the background while a cancellable loading dialog is shown. The
 * dialog's cancel click cancels this task, and both the result path and the cancel path clear the
 * activity's mRegistering flag and dismiss the dialog. Every result, including null, is passed to
 * LoginProxy before the screen reacts.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvenia.loginlib.LoginProxy;
import com.melvenia.loginlib.QuickLoadingDialog;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class RegisterBySmsTask extends AsyncTask<Void, Void, ResponseBean>{
	
	final RegisterActivity activity;
	QuickLoadingDialog dialog;
	
	RegisterBySmsTask(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new QuickLoadingDialog(activity, new CancelSmsTaskListener(this));
		dialog.show();
	}

	@Override
	protected ResponseBean doInBackground(Void... params) {
		return LoginManager.loginBySms(activity);
	}

	@Override
	protected void onPostExecute(ResponseBean result) {
		activity.mRegistering = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		LoginProxy.getInstance().onLoginResponse(result);
		if (result != null && result.isSuccess()) {
			// On success, result.result is cast to LoginBean and its message is shown. The screen
			// then closes with RESULT_REGISTER_LOGIN through superFinish, so finish() doesn't
			// overwrite that result.
			LoginBean resp = (LoginBean) result.result;
			ToastUtil.displayToast(activity, resp.resMsg);
			activity.setResult(LoginActivity.RESULT_REGISTER_LOGIN);
			activity.superFinish();
		} else if (result != null && !TextUtils.isEmpty(result.message)){
			ToastUtil.displayToast(activity, result.message);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.mRegistering = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
