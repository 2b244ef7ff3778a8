/*
 * Asks LoginManager for a registration verify code off the UI thread and then updates
 * RegisterActivity. doInBackground takes the phone number as its first parameter. onPostExecute
 * runs on the UI thread. It clears the activity's mGettingVerify flag, then either shows the
 * sent-code tip and starts the countdown, or restores the button label and shows a toast.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;

import com.melvenia.loginlib.R;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class RegisterVerifyTask extends AsyncTask<String, Void, ResponseBean>{
	
	final RegisterActivity activity;
	
	RegisterVerifyTask(RegisterActivity activity){
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected ResponseBean doInBackground(String... params) {
		// Type 2 is the value that ApiEndpoints.buildVerifyCodeParams documents for registering.
		return LoginManager.getCAPTCHA(activity, params[0], 2);
	}

	@Override
	protected void onPostExecute(ResponseBean result) {
		super.onPostExecute(result);
		// Cleared on every outcome, whether success, failure or a null result.
		activity.mGettingVerify = false;
		if (result != null && result.isSuccess()) {
			// The tip shows the number currently in mEdtUser, which is read again here when the
			// reply arrives.
			activity.mTxtVerifyTips.setText(activity.getResources().getString(
							R.string.register_verify_sended_tips,
							activity.mEdtUser.getText().toString()));
			activity.startTimeCounter();
		} else {
			activity.mBtnGetVerify.setText(R.string.register_get_captcha_code);
			// The server's own message is shown when there is one. Otherwise, including when
			// result is null, a fixed error string is shown.
			if (result != null && result.message != null) {
				ToastUtil.displayToast(activity, result.message);
			} else {
				ToastUtil.displayToast(activity,
						R.string.server_error_get_captcha);
			}
		}
	}

}
