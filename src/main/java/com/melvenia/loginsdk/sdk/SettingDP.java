/*
 * Holds the app id, app key, channel id and version as static values set once by init. ApiClient
 * reads them to sign each request and fill its common fields. Every getter returns null until init
 * has run, so init must come before any request.
 */
package com.melvenia.loginsdk.sdk;

/**
 * 功能：数据域类<br>
 */
public class SettingDP {
	private static String appId;
	private static String appKey;
	private static String channelId;
	private static String version;

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getVersion() {
		return version;
	}

	/**
	 * 初始化登录sdk
	 * 
	 * @param app_id
	 * @param app_key
	 * @param channel_id
	 * @param version
	 */
	public static void init(String app_id, String app_key, String channel_id, String version) {
		// A later init call replaces all four values at once.
		appId = app_id;
		appKey = app_key;
		channelId = channel_id;
		SettingDP.version = version;
	}
}
