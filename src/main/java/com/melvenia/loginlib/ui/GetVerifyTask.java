/*
 * Requests a verification code for the entered phone in the background and updates the activity's
 * verify views on the UI thread. On success it shows a tip naming the phone and starts the resend
 * countdown. On failure it restores the button label and toasts the server message or a generic
 * failure text.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;

import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class GetVerifyTask extends AsyncTask<String, Void, ResponseBean> {
	final GetbackPasswordActivity activity;

	GetVerifyTask(GetbackPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResponseBean doInBackground(String... params) {
		return LoginManager.getCAPTCHA(activity, params[0], 3);
	}

	@Override
	protected void onPostExecute(ResponseBean result) {
		super.onPostExecute(result);
		// Cleared before the result is checked, so any outcome lets the user click again.
		activity.mGettingVerify = false;

		if (result != null && result.isSuccess()) {
			// SUCCESS
			activity.mTxtVerifyTips.setText(activity.getResources().getString(R.string.login_txt_verify_tips,
					activity.mEdtUser.getText().toString()));
			// Starting the counter disables the button on its first tick until the countdown ends.
			activity.startTimeCounter();
		} else {
			// failed
			activity.mBtnGetVerify.setText(R.string.login_btn_get_verify);
			if (result != null && result.message != null) {
				ToastUtil.displayToast(activity, result.message);
			} else {
				ToastUtil.displayToast(activity, R.string.get_verify_failed);
			}
		}
	}
}
