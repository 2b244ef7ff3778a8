/*
 * Lets a signed-in user change their password. onCreate calls check() for the stored phone number;
 * only when one exists does it inflate the layout and wire the listeners. Each of the three fields
 * is checked when it loses focus for being empty, being under 6 characters, or, for the new and
 * confirm fields, not matching each other. Errors show in one shared tip with a shake and a
 * warning icon. The confirm button repeats these checks in a fixed order and, when all pass, sets
 * isModifying and starts ChangePasswordWork, which clears the flag when it ends.
 */
package com.melvenia.loginlib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.ToastUtil;

public class ChangePasswordActivity extends BaseActivity {
	/**
	 * Filled in by check(). It is shown in the header and passed as the first task argument.
	 */
	String mPhoneNumber;
	private TextView tvMobileNum = null;
	EditText edOldPass = null, edNewPass = null, edTwicePass = null;
	Button btnSure = null;
	InputMethodManager imm = null;
	private Animation shake;
	private TextView tvErr;
	/**
	 * Blocks double submission. It is set true just before the task starts, and ChangePasswordWork
	 * resets it in both onPostExecute and onCancelled.
	 */
	boolean isModifying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not stop onCreate, so this boolean is what skips setup. When no number is
		// stored, no views are inflated and the fields stay null.
		if( check() ){
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			setViews();
			setListeners();
		}
	}
	

	/**
	 * Returns false after a toast and finish() when no phone number is stored; otherwise it
	 * returns true with mPhoneNumber set.
	 */
	private boolean check() {
		boolean flag = true;
		mPhoneNumber = LoginManager.getPhoneNumber(this);
		if (TextUtils.isEmpty(mPhoneNumber)) {
			ToastUtil.displayToast(this, R.string.secondary_left_tip_noLogin);
			finish();
			flag = false;
		}
		return flag;
	}


	private void setViews() {
		// Because setViews runs only after check passes, the layout is inflated only for a
		// signed-in user.
		setContentView(R.layout.dm_changepassword);
		tvMobileNum = (TextView) findViewById(R.id.tv_mobileNum);
		tvMobileNum.setText( mPhoneNumber );
		edOldPass = (EditText) findViewById(R.id.ed_oldPassword);
		edNewPass = (EditText) findViewById(R.id.ed_password);
		edTwicePass = (EditText) findViewById(R.id.ed_confirmPassword);
		btnSure = (Button) findViewById(R.id.btn_sure);
		tvErr = (TextView) findViewById(R.id.err_tip);
	}
	
	protected void setListeners(){
		edOldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String oPass = edOldPass.getText().toString();
				// Validation runs only on focus loss. The empty case sets the warning icon but
				// leaves the text color as it was.
				if (hasFocus == false) {
					if (TextUtils.isEmpty(oPass)) {
						showErrTip(R.string.err_password_null);
						setEditErr(0, true);
					} else if (oPass.length() < 6) {
						showErrTip(R.string.err_password_short);
						setEditErr(0, true);
						edOldPass.setTextColor(getResources().getColor(R.color.err));
					} else {
						cleanErrTip();
						setEditErr(0, false);
						edOldPass.setTextColor(getResources().getColor(R.color.normal));
					}
				}
			}
		});

		edNewPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String nPass = edNewPass.getText().toString();
				String tPass = edTwicePass.getText().toString();
				if (hasFocus == false) {
					if (TextUtils.isEmpty(nPass)) {
						showErrTip(R.string.err_password_null);
						setEditErr(1, true);
					} else if (nPass.length() < 6) {
						showErrTip(R.string.err_password_short);
						setEditErr(1, true);
						edNewPass.setTextColor(getResources().getColor(R.color.err));
					} else {
						// The mismatch is flagged only when the confirm field does not hold focus.
						// For example, with new "abcdef", confirm empty and the confirm field
						// focused, the else branch runs: the new field is cleared of error and the
						// confirm field is left alone.
						if (!nPass.equals(tPass) && !edTwicePass.isFocused()) {
							showErrTip(R.string.change_err_repeat_password);
							setEditErr(1, true);
							setEditErr(2, true);
							edNewPass.setTextColor(getResources().getColor(R.color.err));
							edTwicePass.setTextColor(getResources().getColor(R.color.err));
						} else {
							cleanErrTip();
							setEditErr(1, false);
							edNewPass.setTextColor(getResources().getColor( R.color.normal));
							// The confirm field's error is cleared only when both texts agree, so
							// an earlier mismatch mark stays until they match.
							if (nPass.equals(tPass)) {
								setEditErr(2, false);
								edTwicePass.setTextColor(getResources().getColor( R.color.normal));
							}
						}
					}
				}
			}
		});

		edTwicePass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String nPass = edNewPass.getText().toString();
				String tPass = edTwicePass.getText().toString();
				if (hasFocus == false) {
					if (TextUtils.isEmpty(tPass)) {
						showErrTip(R.string.err_password_null);
						setEditErr(2, true);
					} else if (tPass.length() < 6) {
						showErrTip(R.string.err_password_short);
						setEditErr(2, true);
						edTwicePass.setTextColor(getResources().getColor(R.color.err));
					} else {
						// Mirrors the new-password rule: the mismatch is skipped while the new
						// field holds focus.
						if (!tPass.equals(nPass) && !edNewPass.isFocused()) {
							showErrTip(R.string.change_err_repeat_password);
							setEditErr(1, true);
							setEditErr(2, true);
							edNewPass.setTextColor(getResources().getColor(R.color.err));
							edTwicePass.setTextColor(getResources().getColor(R.color.err));
						} else {
							cleanErrTip();
							setEditErr(2, false);
							edTwicePass.setTextColor(getResources().getColor( R.color.normal));
							if (tPass.equals(nPass)) {
								setEditErr(1, false);
								edNewPass.setTextColor(getResources().getColor( R.color.normal));
							}
						}
					}
				}
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a request is in flight only shows a toast and does not start a
				// second task.
				if( isModifying ){
					ToastUtil.displayToast(ChangePasswordActivity.this, "正在修改");
				}else{
					String oPass = edOldPass.getText().toString();
					String nPass = edNewPass.getText().toString();
					String tPass = edTwicePass.getText().toString();
					// Empty fields are checked first and each empty one is marked. Then come
					// length checks on the old and new passwords, then equality. The confirm
					// length needs no check of its own, because matching a new password of 6 or
					// more characters implies it.
					if (TextUtils.isEmpty(oPass) || TextUtils.isEmpty(nPass)
							|| TextUtils.isEmpty(tPass)) {
						showErrTip(R.string.err_password_null_change);
						if (TextUtils.isEmpty(oPass)) {
							setEditErr(0, true);
						}
						if (TextUtils.isEmpty(nPass)) {
							setEditErr(1, true);
						}
						if (TextUtils.isEmpty(tPass)) {
							setEditErr(2, true);
						}
					} else {
						if (oPass.length() < 6) {
							showErrTip(R.string.err_password_short);
							setEditErr(0, true);
						} else if (nPass.length() < 6) {
							showErrTip(R.string.err_password_short);
							setEditErr(1, true);
						} else if (!nPass.equals(tPass)) {
							showErrTip(R.string.err_repeat_password);
							setEditErr(1, true);
							setEditErr(2, true);
						} else {
							// The argument order (phone, old, new) must match params[0..2] in
							// ChangePasswordWork.doInBackground.
							imm.hideSoftInputFromWindow( btnSure.getWindowToken(), 0);
							isModifying = true;
							new ChangePasswordWork( ChangePasswordActivity.this ).execute(mPhoneNumber, oPass, nPass);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sets the tip text from a string resource, makes it visible and replays the shake animation
	 * loaded in onCreate.
	 */
	final void showErrTip( int id ){
		tvErr.setText(id);
		tvErr.setVisibility(View.VISIBLE);
		tvErr.startAnimation( shake );
	}
	
	final void cleanErrTip(){
		// INVISIBLE rather than GONE keeps the tip's space reserved, so the fields do not shift
		// when errors come and go.
		tvErr.setVisibility(View.INVISIBLE);
	}
	
	// id: 0 = old password, 1 = new password, 2 = confirmation
	final void setEditErr(int id, boolean showErr){
		Drawable dWarn = showErr ? getResources().getDrawable( R.drawable.warn) : null;
		Drawable dLeft = getResources().getDrawable( R.drawable.password_ic );
		switch (id) {
		case 0:
			edOldPass.setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dWarn, null);
			break;
		case 1:
			edNewPass.setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dWarn, null);
			break;
		case 2:
			edTwicePass.setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dWarn, null);
			break;
		default:
			break;
		}

	}
	
}
