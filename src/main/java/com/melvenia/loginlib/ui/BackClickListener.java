/*
 * Routes a tap on the title back button into the registration activity's back-press handling.
 */
package com.melvenia.loginlib.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener{
	
	final RegisterActivity activity;
	
	BackClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
