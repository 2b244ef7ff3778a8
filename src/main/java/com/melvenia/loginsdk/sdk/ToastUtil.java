/*
 * Shows short or long toasts, and can repeat a short toast to cover a length given in seconds. The
 * resource-id versions catch every exception so a failing toast never reaches the caller. The text
 * versions skip null or empty text and keep the last toast in a static field.
 */
package com.melvenia.loginsdk.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 功能：控制Toast的显示需求和显示时间
 */
public class ToastUtil {
	public final static String TAG = "ToastExpander";
	/**
	 * Holds the most recent toast built by the text methods.
	 */
	private static Toast toast;

	public static void displayToast(Context context, int resId) {
		try {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {// 这里抓住异常不再向上传递
		}

	}

	public static void displayToast(Context context, int resId, Object... formatArgs) {
		try {
			// A bad resource id or format arguments throw inside the try and are dropped silently.
			Toast.makeText(context, context.getString(resId, formatArgs), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {// 这里抓住异常不再向上传递
		}

	}

	public static void displayToast(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public static void displayToastLong(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public static void displayToast(Context context, String text, int second) {
		if (!TextUtils.isEmpty(text)) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			// The seconds are turned into milliseconds for showFor. Example: 3 becomes 3000.
			showFor(toast, second * 1000);
		}
	}

	public static void showFor(Toast toast, long ms) {
		// Always uses the short length, so each show covers one short display period.
		toast.setDuration(Toast.LENGTH_SHORT);
		// 反复显示短Toast，直到累计时间超过ms
		new Thread() {
			private final long durationMillis;
			private final Toast shownToast;
			private long elapsedMillis;
			{
				durationMillis = ms;
				shownToast = toast;
				elapsedMillis = 0L;
			}

			@Override
			public void run() {
				try {
					// Each pass shows the toast and sleeps 1750 ms, adding the real time the pass
					// took. Example: for 3000 ms, elapsed is about 1750 after pass one (still at
					// most 3000) and about 3500 after pass two, so the toast is shown twice. With
					// 0 ms it is still shown once.
					while (elapsedMillis <= durationMillis) {
						long startMillis = System.currentTimeMillis();
						shownToast.show();
						sleep(1750L);
						elapsedMillis += System.currentTimeMillis() - startMillis;
					}
				} catch (InterruptedException e) {
					// An interrupt ends the loop at once, so there are no more shows.
					return;
				}
			}

		}.start();
	}

}
