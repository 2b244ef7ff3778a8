/*
 * Shows a loading dialog that sends a back-key press to a cancel listener instead of letting the
 * dialog handle it. Callers give either a click listener or a LoadingDialogListener, which is
 * turned into one.
 */
package com.melvenia.loginlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class QuickLoadingDialog {
	Dialog dialog;

	private Context mContext;
	View.OnClickListener cancelClickListener;

	public QuickLoadingDialog(Context context, View.OnClickListener listener) {
		this.mContext = context;
		cancelClickListener = listener;
		initView();
	}

	public QuickLoadingDialog(Context context, final LoadingDialogListener listener) {
		// Adapts the callback interface to a click listener; the View argument is ignored.
		this(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCanceled();
			}
		});
	}

	public interface LoadingDialogListener {
		void onCanceled();
	}

	private void initView() {
		dialog = new Dialog(mContext, R.style.Dialog_Loading);
		View view = LinearLayout.inflate(mContext, R.layout.dialog_quickload, null);
		setOnKeyListener();
		dialog.setContentView(view);
	}

	/**
	 * The key listener is attached 10 ms later through a Handler on the constructing thread, so a
	 * back press in that window doesn't reach the cancel listener.
	 */
	private void setOnKeyListener() {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// A repeat count of 0 makes a held key fire once; returning true consumes
						// the press, so closing the dialog is left to the listener.
						if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
							if (cancelClickListener != null) {
								cancelClickListener.onClick(null);
							}
							return true;
						} else {
							return false;
						}
					}
				});
			}
		};
		handler.postDelayed(runnable, 10);
	}

	public void show() {
		if (dialog != null)
			dialog.show();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
}
