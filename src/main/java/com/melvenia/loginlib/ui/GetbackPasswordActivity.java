/*
 * Screen for resetting a password with phone, new password, confirmation and verification code.
 * Each field is checked when it loses focus; errors appear as a shaking tip in tvErr plus an error
 * icon set through setEditErr by field index 0 to 3. The get-verify button runs getVerifyCode,
 * then GetVerifyTask, then startTimeCounter, and editing the phone stops that counter. The confirm
 * button runs resetPwd, which validates all fields before starting GetBackPwd. On finish a valid
 * phone is handed back to the caller.
 */
package com.melvenia.loginlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenia.loginsdk.sdk.LoginManager;

public class GetbackPasswordActivity extends BaseActivity {
	/**
	 * Package-private so GetVerifyTask, GetBackPwd and VerifyTimeCounter in the same package can
	 * read and update them.
	 */
	EditText mEdtUser, mEdtPwd, mEdtPwdConfirm, mEdtVerify;
	Button mBtnGetVerify;
	/**
	 * Null when no countdown is running; only startTimeCounter creates it and only stopTimeCounter
	 * or startTimeCounter clears it.
	 */
	VerifyTimeCounter mVerifyTimeCounter;
	TextView mTxtVerifyTips;

	private TextView titleTextView;
	private View titleBackBtn;
	private TextView tvErr;
	private Animation shake;

	/**
	 * Each flag is set before its task starts and cleared in that task's onPostExecute (mResetingPwd
	 * also in onCancelled), so repeat clicks are ignored while a request is running.
	 */
	boolean mGettingVerify, mResetingPwd;
	private Button mBtnConfirm;

	/**
	 * Holds the phone from the launching intent, then on finish the current account text.
	 */
	private String mPhoneNumber;

	/**
	 * Before closing, a phone in the account field that passes checkPhoneNumber is returned as the
	 * "phone" extra with RESULT_PHONE_UPDATE; otherwise no result is set here.
	 */
	@Override
	public void finish() {
		mPhoneNumber = mEdtUser.getText().toString();
		if (LoginManager.checkPhoneNumber(mPhoneNumber)) {
			Intent i = new Intent();
			i.putExtra("phone", mPhoneNumber);
			setResult(LoginActivity.RESULT_PHONE_UPDATE,i);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// May be null when the caller passed no extra; setText then shows an empty field.
		mPhoneNumber = i.getStringExtra("phone");

		// Loaded once and replayed by showErrTip on every error.
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		setViews();
		// setListeners must run after setViews, because it attaches to the views found there.
		setListeners();
	}

	private void setViews() {
		setContentView(R.layout.activity_getback_pwd);
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setTextSize(20);
		titleTextView.setText("找回密码");
		titleBackBtn = findViewById(R.id.btn_back);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setBackgroundResource(R.drawable.page_return);

		mEdtUser = (EditText) findViewById(R.id.login_edt_account);
		mEdtUser.setText(mPhoneNumber);
		mEdtPwd = (EditText) findViewById(R.id.login_edt_pwd);
		mEdtPwdConfirm = (EditText) findViewById(R.id.login_edt_pwd_confirm);
		mEdtVerify = (EditText) findViewById(R.id.login_edt_verify);
		mBtnGetVerify = (Button) findViewById(R.id.login_btn_get_verify);
		mBtnConfirm = (Button) findViewById(R.id.login_btn_confirm);
		mTxtVerifyTips = (TextView) findViewById(R.id.login_txt_verify_tips);
		tvErr = (TextView) findViewById(R.id.login_txt_err);
	}

	protected void setListeners() {
		// Checks run only when focus leaves a field; typing alone shows no error.
		mEdtUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phone = mEdtUser.getText().toString();
				if (!hasFocus) {
					if (TextUtils.isEmpty(phone)) {
						showErrTip(R.string.login_tips_phone_empty);
						setEditErr(0, true);
					} else if (!LoginManager.checkPhoneNumber(phone)) {
						showErrTip(R.string.login_tips_phone_invalid);
						setEditErr(0, true);
						mEdtUser.setTextColor(getResources().getColor(R.color.tv_txt_err));
					} else {
						cleanErrTip();
						setEditErr(0, false);
						mEdtUser.setTextColor(getResources().getColor(R.color.tv_txt));
					}

				}
			}
		});
		mEdtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String pwd = mEdtPwd.getText().toString();
				String rePwd = mEdtPwdConfirm.getText().toString();
				if (!hasFocus) {
					if (TextUtils.isEmpty(pwd)) {
						showErrTip(R.string.login_tips_pwd_empty);
						setEditErr(1, true);
					} else if (pwd.length() < 6) {
						showErrTip(R.string.login_tips_pwd_incorrect);
						setEditErr(1, true);
						mEdtPwd.setTextColor(getResources().getColor(R.color.tv_txt_err));
					} else if (!pwd.equals(rePwd) && !mEdtPwdConfirm.isFocused()) {
						showErrTip(R.string.login_tips_pwd_not_match);
						setEditErr(1, true);
						setEditErr(2, true);
						mEdtPwd.setTextColor(getResources().getColor(R.color.tv_txt_err));
						mEdtPwdConfirm.setTextColor(getResources().getColor(R.color.tv_txt_err));
					} else {
						cleanErrTip();
						setEditErr(1, false);
						mEdtPwd.setTextColor(getResources().getColor(R.color.tv_txt));
						// The confirm field's error is cleared only when both entries match;
						// otherwise its earlier state stays.
						if (pwd.equals(rePwd)) {
							setEditErr(2, false);
							mEdtPwdConfirm.setTextColor(getResources().getColor(R.color.tv_txt));
						}
					}
				}
			}
		});
		mEdtPwdConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String pwd = mEdtPwd.getText().toString();
				String rePwd = mEdtPwdConfirm.getText().toString();
				if (!hasFocus) {
					if (TextUtils.isEmpty(rePwd)) {
						showErrTip(R.string.login_tips_pwd_empty);
						setEditErr(2, true);
					} else if (rePwd.length() < 6) {
						showErrTip(R.string.login_tips_pwd_incorrect);
						setEditErr(2, true);
						mEdtPwdConfirm.setTextColor(getResources().getColor(R.color.tv_txt_err));
					} else if (!rePwd.equals(pwd) && !mEdtPwd.isFocused()) {
						showErrTip(R.string.login_tips_pwd_not_match);
						setEditErr(1, true);
						setEditErr(2, true);
						mEdtPwd.setTextColor(getResources().getColor(R.color.tv_txt_err));
						mEdtPwdConfirm.setTextColor(getResources().getColor(R.color.tv_txt_err));
					} else {
						cleanErrTip();
						setEditErr(2, false);
						mEdtPwdConfirm.setTextColor(getResources().getColor(R.color.tv_txt));
						if (rePwd.equals(pwd)) {
							setEditErr(1, false);
							mEdtPwd.setTextColor(getResources().getColor(R.color.tv_txt));
						}
					}
				}
			}
		});
		mEdtVerify.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String verify = mEdtVerify.getText().toString();
				if (!hasFocus) {
					if (TextUtils.isEmpty(verify)) {
						showErrTip(R.string.login_tips_verify_empty);
						setEditErr(3, true);
					} else if (verify.length() < 6) {
						showErrTip(R.string.login_tips_verify_incorrect);
						setEditErr(3, true);
						mEdtVerify.setTextColor(getResources().getColor(R.color.tv_txt_err));
					} else {
						cleanErrTip();
						setEditErr(3, false);
						mEdtVerify.setTextColor(getResources().getColor(R.color.tv_txt));
					}
				}
			}
		});

		titleBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnGetVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPwd();
			}
		});
		mEdtUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the phone ends a running countdown, so the button is usable again
				// for the new number.
				if (mVerifyTimeCounter != null) {
					// cancel the timer if user changed his phone
					stopTimeCounter();
				}
			}
		});
	}

	/**
	 * Each call replaces the text, shows the tip and replays the shake; cleanErrTip uses
	 * INVISIBLE, so the tip's layout space is kept.
	 */
	final void showErrTip(int res_id) {
		tvErr.setText(res_id);
		tvErr.setVisibility(View.VISIBLE);
		tvErr.startAnimation(shake);
	}

	final void cleanErrTip() {
		tvErr.setVisibility(View.INVISIBLE);
	}

	/**
	 * Index 0 is account, 1 password, 2 confirm, 3 verify code; err adds the error drawable at the
	 * right end while the left icon stays, and any other index does nothing.
	 */
	final void setEditErr(int index, boolean err) {
		switch (index) {
		case 0:
			mEdtUser.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_icon_user),
					null, err ? getResources().getDrawable(R.drawable.login_err_bg) : null, null);
			break;
		case 1:
			mEdtPwd.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_icon_pwd),
					null, err ? getResources().getDrawable(R.drawable.login_err_bg) : null, null);
			break;
		case 2:
			mEdtPwdConfirm
					.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_icon_pwd),
							null, err ? getResources().getDrawable(R.drawable.login_err_bg) : null, null);
			break;
		case 3:
			mEdtVerify.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_icon_verify),
					null, err ? getResources().getDrawable(R.drawable.login_err_bg) : null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Any running countdown is cancelled before a fresh 60000 ms one starts, ticking each 1000 ms.
	 * A repeated successful request therefore restarts at 60 seconds instead of running two
	 * timers.
	 */
	final void startTimeCounter() {
		if (mVerifyTimeCounter != null) {
			mVerifyTimeCounter.cancel();
			mVerifyTimeCounter = null;
		}
		if (mVerifyTimeCounter == null) {
			mVerifyTimeCounter = new VerifyTimeCounter(this, 60000, 1000);
			mVerifyTimeCounter.start();
		}
	}

	/**
	 * VerifyTimeCounter.stop also re-enables the button and restores its first label, which a
	 * plain cancel would not.
	 */
	final void stopTimeCounter() {
		if (mVerifyTimeCounter != null) {
			mVerifyTimeCounter.stop();
			mVerifyTimeCounter = null;
		}
	}

	final void getVerifyCode() {
		// Clicks while a request is running are ignored; during the countdown the button is
		// disabled by VerifyTimeCounter.
		if (!mGettingVerify) {
			String phone = mEdtUser.getText().toString();
			if (LoginManager.checkPhoneNumber(phone)) {
				// Set before execute and cleared in GetVerifyTask.onPostExecute.
				mGettingVerify = true;
				mBtnGetVerify.setText(R.string.getting);
				new GetVerifyTask(this).execute(phone);
			} else {
				if (TextUtils.isEmpty(phone)) {
					showErrTip(R.string.login_tips_phone_empty);
					setEditErr(0, true);
				} else {
					showErrTip(R.string.login_tips_phone_invalid);
					setEditErr(0, true);
				}
			}
		}
	}

	final void resetPwd() {
		if (!mResetingPwd) {
			String account = mEdtUser.getText().toString();
			String verify = mEdtVerify.getText().toString();
			String pwd = mEdtPwd.getText().toString();
			String confirmPwd = mEdtPwdConfirm.getText().toString();

			// Every empty field gets its own error icon under a single "incomplete" tip, and no
			// request is sent.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)
					|| TextUtils.isEmpty(verify)) {
				showErrTip(R.string.login_tips_incomplete);
				if (TextUtils.isEmpty(account)) {
					setEditErr(0, true);
				}
				if (TextUtils.isEmpty(pwd)) {
					setEditErr(1, true);
				}
				if (TextUtils.isEmpty(confirmPwd)) {
					setEditErr(2, true);
				}
				if (TextUtils.isEmpty(verify)) {
					setEditErr(3, true);
				}
				return;
			}

			// The remaining checks stop at the first failure, in the order phone, length, match,
			// code length. For example, "abc123" against "abc124" fails at the match check and
			// marks indexes 1 and 2.
			if (!LoginManager.checkPhoneNumber(account)) {
				showErrTip(R.string.login_tips_phone_invalid);
				setEditErr(0, true);
			} else if (pwd.length() < 6) {
				showErrTip(R.string.login_tips_pwd_incorrect);
				setEditErr(1, true);
			} else if (!pwd.equals(confirmPwd)) {
				showErrTip(R.string.login_tips_pwd_not_match);
				setEditErr(1, true);
				setEditErr(2, true);
			} else if (verify.length() < 6) {
				showErrTip(R.string.login_tips_verify_incorrect);
				setEditErr(3, true);
			} else {
				mResetingPwd = true;
				// The argument order account, pwd, verify must match the params indices that
				// GetBackPwd.doInBackground reads.
				new GetBackPwd(this).execute(account, pwd, verify);
			}
		}
	}
}
