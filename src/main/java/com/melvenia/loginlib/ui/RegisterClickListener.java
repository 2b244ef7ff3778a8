/*
 * Forwards a register-button click to the activity's register(), which validates every field
 * first.
 */
package com.melvenia.loginlib.ui;

import android.view.View;

class RegisterClickListener implements View.OnClickListener{
	
	final RegisterActivity activity;
	
	RegisterClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.register();
	}

}
