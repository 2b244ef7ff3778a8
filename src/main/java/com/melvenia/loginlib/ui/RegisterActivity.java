/*
 * Registration screen that collects phone number, password, confirmation and SMS code, and starts
 * background tasks to request a code, register, or register by SMS. Focus listeners check each
 * field as the user leaves it, and register() repeats every check before starting RegisterTask.
 * Tasks and listeners use the package-private fields directly, and the flags mRegistering and
 * mGettingVerify prevent overlapping requests. Errors show through showErrTip plus the alert icon
 * from setEditErr, indexed 0 phone, 1 password, 2 confirmation, 3 code. On finish, a valid phone
 * number is returned to the caller.
 */
package com.melvenia.loginlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenia.loginlib.R;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
	
	private View titleBackBtn;
	private TextView titleTextView;
	/**
	 * Package-private so the focus listeners can read the text and change its color directly.
	 */
	EditText mEdtUser, mEdtPwd, mEdtPwdConfirm, mEdtVerify;
	Button mBtnGetVerify;
	private Button mBtnConfirm;
	TextView mTxtVerifyTips;
	private TextView tvErr;
	private String mPhoneNumber;
	private CheckBox mCkbAgreement;
	
	private Animation shake;
	
	/**
	 * Created by startTimeCounter and set back to null by stopTimeCounter; the phone-number text
	 * watcher stops it on any edit.
	 */
	RegisterVerifyTimeCounter mVerifyTimeCounter;
	
	/**
	 * Set just before RegisterTask or RegisterBySmsTask starts. Cleared in that task's
	 * onPostExecute or onCancelled, so a second tap meanwhile only shows a toast.
	 */
	boolean mRegistering;
	/**
	 * Blocks further code requests until RegisterVerifyTask posts its result.
	 */
	boolean mGettingVerify;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running timer when the screen is torn down.
		stopTimeCounter();
	}
	
	@Override
	public void finish() {
		// Reads the field so the caller gets the number as last edited rather than the one passed
		// in; only a number passing checkPhoneNumber is returned with RESULT_PHONE_UPDATE.
		mPhoneNumber = mEdtUser.getText().toString();
		if(LoginManager.checkPhoneNumber(mPhoneNumber)){
			Intent it = new Intent();
			it.putExtra("phone", mPhoneNumber);
			setResult(LoginActivity.RESULT_PHONE_UPDATE, it);
		}
		super.finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra gives null if no phone was passed; setViews uses this value to pre-fill
		// the user field.
		mPhoneNumber = getIntent().getStringExtra("phone");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// setViews must run first, because setListeners attaches to the views it looks up.
		setViews();
		setListeners();
	}
	
	private void setViews(){
		setContentView(R.layout.activity_cmdm_loginlib_register);
		titleTextView = (TextView) findViewById(R.id.title_name);
		titleTextView.setTextSize(20);
		titleTextView.setText("注册");
		titleBackBtn = findViewById(R.id.title_back);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setBackgroundResource(R.drawable.title_back_key);
		
		mEdtUser = (EditText) findViewById(R.id.edt_register_username);
		mEdtUser.setText(mPhoneNumber);
		mEdtPwd = (EditText) findViewById(R.id.edt_register_password);
		mEdtPwdConfirm = (EditText) findViewById(R.id.edt_register_confirm_password);
		mEdtVerify = (EditText) findViewById(R.id.edt_register_captcha);
		mBtnGetVerify = (Button) findViewById(R.id.btn_get_captcha);
		mBtnConfirm = (Button) findViewById(R.id.btn_register);
		mCkbAgreement = (CheckBox) findViewById(R.id.ckb_agreement);
		mTxtVerifyTips = (TextView) findViewById(R.id.txt_register_verify_tips);
		tvErr = (TextView) findViewById(R.id.txt_err_msg);
	}
	
	private void setListeners(){
		mEdtUser.setOnFocusChangeListener(new UserFocusChangeListener(this));
		mEdtPwd.setOnFocusChangeListener(new PwdFocusChangeListener(this));
		mEdtPwdConfirm.setOnFocusChangeListener(new PwdConfirmFocusChangeListener(this));
		mEdtVerify.setOnFocusChangeListener(new VerifyFocusChangeListener(this));
		titleBackBtn.setOnClickListener(new BackClickListener(this));
		mBtnGetVerify.setOnClickListener(new GetVerifyClickListener(this));
		mBtnConfirm.setOnClickListener(new RegisterClickListener(this));
		findViewById(R.id.btn_register_sms).setOnClickListener(new RegisterBySmsClickListener(this));
		findViewById(R.id.img_agreement).setOnClickListener(new AgreementClickListener(this));
		// Any edit of the phone number stops the running timer.
		mEdtUser.addTextChangedListener(new UserTextWatcher(this));
	}
	
	/**
	 * Requests an SMS code for a valid phone number; an empty or invalid number instead shows the
	 * matching tip and marks field 0.
	 */
	final void getVerifyCode(){
		if(mGettingVerify){
			return;
		}
		String phone = mEdtUser.getText().toString();
		if(LoginManager.checkPhoneNumber(phone)){
			mGettingVerify = true;
			mBtnGetVerify.setText(R.string.getting);
			new RegisterVerifyTask(this).execute(phone);
		} else if(TextUtils.isEmpty(phone)){
			showErrTip(R.string.register_pls_input_phone);
			setEditErr(0, true);
		} else {
			showErrTip(R.string.register_phone_invalid);
			setEditErr(0, true);
		}
	}
	
	/**
	 * Unlike register(), this runs no field checks; the task receives only the activity.
	 */
	final void registerBySms(){
		if(mRegistering){
			ToastUtil.displayToast(this, R.string.registering);
		} else {
			mRegistering = true;
			new RegisterBySmsTask(this).execute();
		}
	}
	
	final void register(){
		if(mRegistering){
			ToastUtil.displayToast(this, R.string.registering);
			return;
		}
		String username = mEdtUser.getText().toString();
		String password = mEdtPwd.getText().toString();
		String confirmPassword = mEdtPwdConfirm.getText().toString();
		String capcha = mEdtVerify.getText().toString();
		boolean isChecked = mCkbAgreement.isChecked();
		// This check marks every empty field rather than just the first, then returns.
		if(TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(confirmPassword)
				|| TextUtils.isEmpty(capcha)){
			showErrTip(R.string.register_alert_empty_info);
			if(TextUtils.isEmpty(username)){
				setEditErr(0, true);
			}
			if(TextUtils.isEmpty(password)){
				setEditErr(1, true);
			}
			if(TextUtils.isEmpty(confirmPassword)){
				setEditErr(2, true);
			}
			if(TextUtils.isEmpty(capcha)){
				setEditErr(3, true);
			}
			return;
		}
		// The remaining checks stop at the first failure, in this order: phone, password length,
		// match, code length, agreement. For example, a 5-character password returns before the
		// mismatch is tested.
		if(!LoginManager.checkPhoneNumber(username)){
			showErrTip(R.string.register_phone_invalid);
			setEditErr(0, true);
			return;
		}
		if(password.length() < 6){
			showErrTip(R.string.register_pwd_more_6);
			setEditErr(1, true);
			return;
		}
		else if(!password.equals(confirmPassword)){
			showErrTip(R.string.register_pwd_not_same);
			setEditErr(1, true);
			setEditErr(2, true);
			return;
		}
		if(capcha.length() < 6){
			showErrTip(R.string.register_captcha_must_6);
			setEditErr(3, true);
			return;
		}
		
		// The agreement check shows a tip but sets no field icon.
		if(!isChecked){
			showErrTip(R.string.register_read_and_agree_first);
			return;
		}

		mRegistering = true;
		// The argument order must match RegisterTask.doInBackground: username, password, code.
		new RegisterTask(this).execute(username, password, capcha);
	}
	
	/**
	 * Replays the shake animation each time a tip is shown.
	 */
	final void showErrTip(int resId) {
		tvErr.setText(resId);
		tvErr.setVisibility(View.VISIBLE);
		tvErr.startAnimation(shake);
	}

	final void cleanErrTip() {
		// INVISIBLE rather than GONE keeps the tip's layout space.
		tvErr.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Redraws the field's left icon and adds the alert icon on the right when bErr is true; any
	 * other index does nothing.
	 */
	final void setEditErr(int id, boolean bErr) {
		switch (id) {
		case 0:
			mEdtUser.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_phone),
					null,
					bErr ? getResources().getDrawable(R.drawable.icon_alert) : null,
							null);
			break;
		case 1:
			mEdtPwd.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_pwd),
					null,
					bErr ? getResources().getDrawable(R.drawable.icon_alert) : null,
							null);
			break;
		case 2:
			mEdtPwdConfirm.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_pwd),
					null,
					bErr ? getResources().getDrawable(R.drawable.icon_alert) : null,
							null);
			break;
		case 3:
			mEdtVerify.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_message),
					null,
					bErr ? getResources().getDrawable(R.drawable.icon_alert) : null,
							null);
			break;
		default:
			break;
		}
	}
	
	final void startTimeCounter(){
		// Any running timer is cancelled and replaced, so each call starts a fresh timer.
		if(mVerifyTimeCounter != null){
			mVerifyTimeCounter.cancel();
			mVerifyTimeCounter = null;
		}
		if (mVerifyTimeCounter == null) {
			mVerifyTimeCounter = new RegisterVerifyTimeCounter(this, 60 * 1000, 1000);
			mVerifyTimeCounter.start();
		}
	}
	
	final void stopTimeCounter(){
		if(mVerifyTimeCounter != null){
			mVerifyTimeCounter.stop();
			mVerifyTimeCounter = null;
		}
	}
	
	/**
	 * Closes through BaseActivity's finish and skips this class's override, so no phone result
	 * replaces a result already set by the caller.
	 */
	final void superFinish(){
		super.finish();
	}
	
	
	
}
