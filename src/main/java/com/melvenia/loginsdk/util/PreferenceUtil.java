/*
 * Stores the sign-in data as strings in one private SharedPreferences file. Every getter returns
 * "" for a missing key, and every setter commits at once. checkVersionUpdate wipes the whole file
 * when the SDK version changes. It should run before the stored values are read, so that data kept
 * by an older version is not used.
 */
package com.melvenia.loginsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenia.loginsdk.sdk.SettingDP;

/**
 * 功能：登录信息的本地存储
 */
public final class PreferenceUtil {

	private static final String PREFERENCE_NAME = "cmdm_login";
	private static final String KEY_SIM = "sim";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_ENCRYPTED_PASSWORD = "encry_password";
	private static final String KEY_ANONYMOUS_ID = "anonymous_id";
	private static final String KEY_VERSION = "version";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// The "" default is why the getters never return null.
		return getPreferences(context).getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// commit() writes to disk before returning, so this blocks the calling thread.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Never null: "" when no SIM was stored.
	 */
	public static String getSIM(Context context) {
		return getString(context, KEY_SIM);
	}

	public static void setSIM(Context context, String sim) {
		setString(context, KEY_SIM, sim);
	}

	public static String getPhoneNumber(Context context) {
		return getString(context, KEY_PHONE);
	}

	public static void setPhoneNumber(Context context, String phoneNumber) {
		setString(context, KEY_PHONE, phoneNumber);
	}

	public static String getPassword(Context context) {
		return getString(context, KEY_PASSWORD);
	}

	public static void setPassword(Context context, String password) {
		setString(context, KEY_PASSWORD, password);
	}

	public static String getEncryptedPassword(Context context) {
		return getString(context, KEY_ENCRYPTED_PASSWORD);
	}

	public static void setEncryptedPassword(Context context, String password) {
		setString(context, KEY_ENCRYPTED_PASSWORD, password);
	}

	public static String getAnonymousId(Context context) {
		return getString(context, KEY_ANONYMOUS_ID);
	}

	public static void setAnonymousId(Context context, String anonymousId) {
		setString(context, KEY_ANONYMOUS_ID, anonymousId);
	}

	/**
	 * Keeps the version the SDK runs under; when it differs from the one stored by an earlier
	 * version, the login data that version stored is dropped first.
	 */
	public static void checkVersionUpdate(Context context) {
		// Example: stored "" (first run) just writes the version. Stored "1.0" with current "1.1"
		// clears everything, then writes "1.1". Equal versions, or a null current version, change
		// nothing.
		String version = SettingDP.getVersion();
		String storedVersion = getString(context, KEY_VERSION);
		if (version == null || version.equals(storedVersion)) {
			return;
		}
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (storedVersion != null && storedVersion.length() > 0) {
			// Editor.clear() is applied before the puts of the same edit, so the new version
			// survives the wipe.
			editor.clear();
		}
		editor.putString(KEY_VERSION, version).commit();
	}

}
