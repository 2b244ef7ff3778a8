/*
 * Passed to the loading dialog by the SMS registration task; a click cancels that task and allows
 * interruption.
 */
package com.melvenia.loginlib.ui;

import android.view.View;

class CancelSmsTaskListener implements View.OnClickListener{
	
	final RegisterBySmsTask smsTask;
	
	CancelSmsTaskListener(RegisterBySmsTask smsTask){
		this.smsTask = smsTask;
	}
	
	@Override
	public void onClick(View v) {
		smsTask.cancel(true);
	}

}
