/*
 * Submits username, password and code for registration in the background behind a cancellable
 * loading dialog. params must hold those three strings in that order, as register() passes them.
 * Both completion and cancellation clear mRegistering and dismiss the dialog.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvenia.loginlib.QuickLoadingDialog;
import com.melvenia.loginlib.R;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class RegisterTask extends AsyncTask<String, Void, ResponseBean>{
	
	final RegisterActivity activity;
	QuickLoadingDialog dialog;
	
	RegisterTask(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new QuickLoadingDialog(activity, new CancelRegisterTaskListener(this));
		dialog.show();
	}

	@Override
	protected ResponseBean doInBackground(String... params) {
		return LoginManager.register(activity, params[0],
				params[1], params[2]);
	}

	@Override
	protected void onPostExecute(ResponseBean result) {
		activity.mRegistering = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if(result != null && result.isSuccess()){
			ToastUtil.displayToastLong(activity, activity.getString(R.string.info_register_success));
			// Closes through activity.finish(), so a valid phone number is handed back with
			// RESULT_PHONE_UPDATE.
			activity.finish();
		}else if (result != null && !TextUtils.isEmpty(result.message)){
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
