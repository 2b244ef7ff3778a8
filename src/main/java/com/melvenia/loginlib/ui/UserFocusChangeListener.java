/*
 * Checks the phone field when it loses focus. Empty text shows the input prompt; a number failing
 * checkPhoneNumber shows the invalid tip and turns red; otherwise the tip is hidden and field 0's
 * alert icon is removed.
 */
package com.melvenia.loginlib.ui;

import android.text.TextUtils;
import android.view.View;

import com.melvenia.loginlib.R;
import com.melvenia.loginsdk.sdk.LoginManager;

class UserFocusChangeListener implements View.OnFocusChangeListener{
	
	final RegisterActivity activity;
	
	UserFocusChangeListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String phoneNumber = activity.mEdtUser.getText().toString();
		if (!hasFocus) {
			if(TextUtils.isEmpty(phoneNumber)){
				activity.showErrTip(R.string.register_pls_input_phone);
				// The empty case marks the icon but leaves the text color unchanged.
				activity.setEditErr(0, true);
			}else if (!LoginManager.checkPhoneNumber(phoneNumber)) {
				activity.showErrTip(R.string.register_phone_invalid);
				activity.setEditErr(0, true);
				activity.mEdtUser.setTextColor(activity.getResources().getColor(R.color.red));
			} else {
				activity.cleanErrTip();
				activity.setEditErr(0, false);
				activity.mEdtUser.setTextColor(activity.getResources().getColor(R.color.title_color));
			}
		}
	}

}
