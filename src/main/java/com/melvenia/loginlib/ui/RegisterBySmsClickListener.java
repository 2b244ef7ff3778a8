/*
 * Forwards an SMS-registration button click to the activity, which only shows a toast while a
 * registration is running.
 */
package com.melvenia.loginlib.ui;

import android.view.View;

class RegisterBySmsClickListener implements View.OnClickListener{
	
	final RegisterActivity activity;
	
	RegisterBySmsClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.registerBySms();
	}

}
