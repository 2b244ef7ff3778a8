/*
 * Cancels the registration task it wraps when clicked; passing true allows the task's running
 * background work to be interrupted.
 */
package com.melvenia.loginlib.ui;

import android.view.View;

class CancelRegisterTaskListener implements View.OnClickListener{
	
	final RegisterTask registerTask;
	
	CancelRegisterTaskListener(RegisterTask registerTask){
		this.registerTask = registerTask;
	}
	
	@Override
	public void onClick(View v) {
		registerTask.cancel(true);
	}

}
