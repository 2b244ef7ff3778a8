/*
 * Runs the password-reset request off the UI thread for GetbackPasswordActivity, with a loading
 * dialog shown for its duration. The dialog's click cancels the task. Either onPostExecute or
 * onCancelled then clears the activity's mResetingPwd flag and dismisses the dialog. On success it
 * toasts and finishes the activity.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.melvenia.loginlib.QuickLoadingDialog;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class GetBackPwd extends AsyncTask<String, Void, ResponseBean> {
	final GetbackPasswordActivity activity;
	QuickLoadingDialog dialog;

	GetBackPwd(GetbackPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new QuickLoadingDialog(activity, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel(true) may interrupt the background request; AsyncTask then calls
				// onCancelled instead of onPostExecute, so the flag is still cleared there.
				cancel(true);
			}
		});
		dialog.show();
	}

	@Override
	protected ResponseBean doInBackground(String... params) {
		// params: account, pwd, verify code
		return LoginManager.getBackPassword(activity, params[0], params[1], params[2]);
	}

	@Override
	protected void onPostExecute(ResponseBean result) {
		super.onPostExecute(result);
		activity.mResetingPwd = false;
		if (result != null && result.isSuccess()) {
			ToastUtil.displayToast(activity, R.string.reset_pwd_success);
			activity.finish();
		} else if (result != null && !TextUtils.isEmpty(result.message)) {
			ToastUtil.displayToast(activity, result.message);
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.mResetingPwd = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
