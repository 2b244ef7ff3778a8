/*
 * Drives the resend countdown on the activity's get-verify button. Each tick disables the button
 * and shows the remaining whole seconds. onFinish re-enables it with the refresh label, and stop()
 * restores the initial label and cancels.
 */
package com.melvenia.loginlib.ui;

import android.os.CountDownTimer;

class VerifyTimeCounter extends CountDownTimer {
	final GetbackPasswordActivity activity;

	public VerifyTimeCounter(GetbackPasswordActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.mBtnGetVerify.setEnabled(false);
		// Integer division drops the fraction; for example, 59500 ms left shows 59.
		activity.mBtnGetVerify.setText(activity.getResources().getString(R.string.login_btn_timer_verify,
				millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		activity.mBtnGetVerify.setEnabled(true);
		activity.mBtnGetVerify.setText(R.string.login_btn_update_verify);
	}

	final void stop() {
		activity.mBtnGetVerify.setEnabled(true);
		activity.mBtnGetVerify.setText(R.string.login_btn_get_verify);
		this.cancel();
	}

}
