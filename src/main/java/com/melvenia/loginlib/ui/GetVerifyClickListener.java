/*
 * Forwards a click on the get-code button to the activity, which validates the phone number before
 * requesting a code.
 */
package com.melvenia.loginlib.ui;

import android.view.View;

class GetVerifyClickListener implements View.OnClickListener{
	
final RegisterActivity activity;
	
	GetVerifyClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.getVerifyCode();
	}

}
