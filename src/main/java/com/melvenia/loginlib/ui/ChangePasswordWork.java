/*
 * Runs the password change off the main thread. onPreExecute shows a loading dialog whose click
 * cancels the task, and doInBackground calls LoginManager.changePassword with phone, old and new
 * passwords. On success onPostExecute stores the new password, toasts and finishes the activity;
 * otherwise it toasts the response message if there is one. Completion and cancellation both
 * dismiss the dialog and clear activity.isModifying.
 */
package com.melvenia.loginlib.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvenia.loginlib.QuickLoadingDialog;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

class ChangePasswordWork extends AsyncTask<String, Void, ResponseBean>{
	final ChangePasswordActivity activity;
	QuickLoadingDialog loadingDialog;
	/**
	 * Captured in doInBackground so onPostExecute can store it, and only after a successful
	 * response.
	 */
	String newPassword;
	
	ChangePasswordWork( ChangePasswordActivity act ){
		activity = act;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingDialog = new QuickLoadingDialog(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel(true) may interrupt the background thread, and onCancelled then runs in
				// place of onPostExecute.
				cancel(true);
			}
		} );
		loadingDialog.show();
	}
	
	@Override
	protected ResponseBean doInBackground(String... params) {
		this.newPassword = params[2];
		return LoginManager.changePassword(activity, params[0], params[1], params[2]);
	}

	@Override
	protected void onPostExecute(ResponseBean result) {
		if( result != null && result.isSuccess() ){
			LoginManager.setPassword(activity, newPassword);
			ToastUtil.displayToast(activity, R.string.modify_success);
			activity.finish();
		}else if( result != null && result.message != null ){
			ToastUtil.displayToast(activity, result.message);
		}
		if( loadingDialog != null ){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Clearing the flag lets the confirm button accept another submission.
		activity.isModifying = false;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if( loadingDialog != null ){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		activity.isModifying = false;
	}
}
