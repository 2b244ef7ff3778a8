/*
 * Countdown that holds RegisterActivity's get-code button disabled and shows the seconds left on
 * it. onFinish re-enables the button as "get code again". stop ends the count early and restores
 * the first-time label.
 */
package com.melvenia.loginlib.ui;

import android.os.CountDownTimer;

import com.melvenia.loginlib.R;

class RegisterVerifyTimeCounter extends CountDownTimer{
	
	final RegisterActivity activity;

	public RegisterVerifyTimeCounter(RegisterActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The button is disabled again on every tick, so it stays off even if something else
		// enables it during the count.
		activity.mBtnGetVerify.setEnabled(false);
		// Integer division rounds down: with 59,500 ms left the label shows 59.
		activity.mBtnGetVerify.setText(activity.getResources().getString(R.string.register_get_captcha_code_seconds,
						millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		activity.mBtnGetVerify.setEnabled(true);
		activity.mBtnGetVerify.setText(R.string.get_code_again);
	}
	
	/**
	 * The label is restored by hand because cancel() does not call onFinish.
	 */
	final void stop(){
		activity.mBtnGetVerify.setEnabled(true);
		activity.mBtnGetVerify.setText(R.string.register_get_captcha_code);
		cancel();
	}

}
