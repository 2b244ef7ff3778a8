/*
 * Mirrors the confirm-field check for the password field. On losing focus it tests for empty text,
 * then fewer than six characters, then a mismatch with the confirmation, marking index 1 (and
 * index 2 on a mismatch) through the activity.
 */
package com.melvenia.loginlib.ui;

import android.text.TextUtils;
import android.view.View;

import com.melvenia.loginlib.R;

class PwdFocusChangeListener implements View.OnFocusChangeListener{
	
	final RegisterActivity activity;
	
	PwdFocusChangeListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String password = activity.mEdtPwd.getText().toString();
		String confirmPassword = activity.mEdtPwdConfirm.getText().toString();
		if (!hasFocus) {
			if (TextUtils.isEmpty(password)) {
				activity.showErrTip(R.string.lgn_please_input_password);
				activity.setEditErr(1, true);
			}else if(password.length() < 6){
				activity.showErrTip(R.string.register_pwd_more_6);
				activity.setEditErr(1, true);
				activity.mEdtPwd.setTextColor(activity.getResources().getColor(R.color.red));
			}else if (!password.equals(confirmPassword) && !activity.mEdtPwdConfirm.isFocused()) {
				activity.showErrTip(R.string.register_pwd_not_same);
				activity.setEditErr(1, true);
				activity.setEditErr(2, true);
				activity.mEdtPwd.setTextColor(activity.getResources().getColor(R.color.red));
				activity.mEdtPwdConfirm.setTextColor(activity.getResources().getColor(R.color.red));
			} else {
				activity.cleanErrTip();
				activity.setEditErr(1, false);
				activity.mEdtPwd.setTextColor(activity.getResources().getColor(R.color.title_color));
				// The confirm mark is cleared only on a real match, because this branch is also
				// reached with differing text while the confirm field holds focus.
				if(password.equals(confirmPassword)){
					activity.setEditErr(2, false);
					activity.mEdtPwdConfirm.setTextColor(activity.getResources().getColor(R.color.title_color));
				}
				
			}
		}
	}

}
