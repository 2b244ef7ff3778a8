/*
 * Watches the phone field and stops the activity's timer after any edit, so a timer started for
 * one number doesn't carry on once the number changes.
 */
package com.melvenia.loginlib.ui;

import android.text.Editable;
import android.text.TextWatcher;

class UserTextWatcher implements TextWatcher{
	
	final RegisterActivity activity;
	
	UserTextWatcher(RegisterActivity activity){
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(activity.mVerifyTimeCounter != null){
			activity.stopTimeCounter();
		}
	}
	
	
}
