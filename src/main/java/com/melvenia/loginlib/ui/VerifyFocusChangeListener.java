/*
 * Checks the SMS code field when it loses focus. Empty text prompts for a code; fewer than six
 * characters shows the length tip and red text; otherwise the tip and field 3's icon are cleared.
 */
package com.melvenia.loginlib.ui;

import android.text.TextUtils;
import android.view.View;

import com.melvenia.loginlib.R;

class VerifyFocusChangeListener implements View.OnFocusChangeListener{
	
	final RegisterActivity activity;
	
	VerifyFocusChangeListener(RegisterActivity activity){
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String capcha = activity.mEdtVerify.getText().toString();
		if (!hasFocus) {
			if(TextUtils.isEmpty(capcha)){
				activity.showErrTip(R.string.please_input_vercode);
				activity.setEditErr(3, true);
				// Returns early, so an empty field gets the icon but no color change, whereas
				// "12345" reaches the length check and turns red.
				return;
			}
			if (capcha.length() < 6) {
				activity.showErrTip(R.string.register_captcha_must_6);
				activity.setEditErr(3, true);
				activity.mEdtVerify.setTextColor(activity.getResources().getColor(R.color.red));
			} else {
				activity.cleanErrTip();
				activity.setEditErr(3, false);
				activity.mEdtVerify.setTextColor(activity.getResources().getColor(R.color.title_color));
			}
		}
	}

}
