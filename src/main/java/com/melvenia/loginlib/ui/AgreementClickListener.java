/*
 * Click handler that opens the agreement screen as a new activity, started from the registration
 * activity it holds.
 */
package com.melvenia.loginlib.ui;

import android.content.Intent;
import android.view.View;

class AgreementClickListener implements View.OnClickListener{
	
final RegisterActivity activity;
	
	AgreementClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AgreementActivity.class));
	}

}
