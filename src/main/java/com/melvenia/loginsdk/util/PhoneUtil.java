/*
 * Reads phone facts from TelephonyManager, falling back to the system Android id when no IMEI is
 * given.
 */
package com.melvenia.loginsdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 功能：手机信息工具类
 */
public final class PhoneUtil {

	/**
	 * A SIM is there when its state is known and not absent.
	 */
	public static boolean haveSIMCard(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		// Any other state counts as present, including states where the SIM is still locked or not
		// yet ready.
		return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	/**
	 * The IMEI, or the Android id where the phone gives none.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// An empty id counts as missing just like a null one.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

}
