/*
 * Collects the sign-in service's URL, the method names a call passes, and builders for each
 * method's parameter map. Callers pick a method constant and pass the map from the matching
 * builder. Every builder returns a new HashMap that the caller owns.
 */
package com.melvenia.loginsdk.util;

import java.util.HashMap;

/**
 * 功能：登录服务的地址、方法名和参数。
 * The sign-in service is one Hessian IUserAuthHandler under URL; each call names its method and
 * passes a map (values keep their Java types). Where a builder takes "encrypted", the phone and
 * the verify code arrive encrypted with the user key (CryptoUtils), and so do the passwords,
 * except the one of BIND_PHONE, which LoginApiClient sends as given.
 */
public final class ApiEndpoints {

	/** The fixed host of the service; the system property server.host replaces it, port kept. */
	private static final String HOST = "203.0.113.20";

	public static final String URL = withServerHost("http://203.0.113.20:1884/ClientOP/userAuth");

	/**
	 * Method names sent as strings with each call. A mismatch with the service's names is not
	 * detected here.
	 */
	public static final String SYNC_TIME = "syncTime";
	public static final String AUTO_LOGIN = "autoLogin";
	public static final String LOGIN = "login";
	public static final String SMS_LOGIN = "smsLogin";
	public static final String ANONYMOUS_LOGIN = "anonymousLogin";
	public static final String GET_VERIFY_CODE = "getVerifyCode";
	public static final String RESET_PASSWORD = "resetPassword";
	public static final String REGISTER = "register";
	public static final String BIND_PHONE = "bindPhone";
	public static final String CHANGE_PASSWORD = "changePassword";

	/**
	 * Replaces only an exact "//HOST:" match. A URL with another host, or without a port after the
	 * host, comes back unchanged, and so does every URL when the property is missing or empty.
	 */
	public static String withServerHost(String url) {
		String host = System.getProperty("server.host");
		if (host == null || host.length() == 0) {
			return url;
		}
		return url.replace("//" + HOST + ":", "//" + host + ":");
	}

	/**
	 * Keys are the service's snake_case names. encrypted is boxed to a Boolean in the map.
	 */
	public static HashMap buildLoginParams(String mobileNum, String password, boolean encrypted) {
		HashMap params = new HashMap();
		params.put("mobile_num", mobileNum);
		params.put("password", password);
		params.put("encrypted", encrypted);
		return params;
	}

	/**
	 * order: the string the phone sent by SMS just before.
	 */
	public static HashMap buildSmsLoginParams(String order) {
		HashMap params = new HashMap();
		params.put("order", order);
		return params;
	}

	/**
	 * The map holds a single key, anonymous_id.
	 */
	public static HashMap buildAnonymousLoginParams(String anonymousId) {
		HashMap params = new HashMap();
		params.put("anonymous_id", anonymousId);
		return params;
	}

	/**
	 * type: 2 for registering, 3 for resetting a password.
	 */
	public static HashMap buildVerifyCodeParams(String mobileNum, int type) {
		// type is boxed to an Integer, so the service receives a number, not a string.
		HashMap params = new HashMap();
		params.put("mobile_num", mobileNum);
		params.put("type", type);
		return params;
	}

	/**
	 * There is no new password in this map, only the phone number and the code.
	 */
	public static HashMap buildResetPasswordParams(String mobileNum, String verifyCode) {
		HashMap params = new HashMap();
		params.put("mobile_num", mobileNum);
		params.put("verify_code", verifyCode);
		return params;
	}

	/**
	 * The map holds four entries; the code goes under verify_code next to the password.
	 */
	public static HashMap buildRegisterParams(String mobileNum, String password, String verifyCode,
			boolean encrypted) {
		HashMap params = new HashMap();
		params.put("mobile_num", mobileNum);
		params.put("password", password);
		params.put("verify_code", verifyCode);
		params.put("encrypted", encrypted);
		return params;
	}

	/**
	 * Same keys as the register map, put in a different order; a HashMap keeps no order.
	 */
	public static HashMap buildBindPhoneParams(String mobileNum, String verifyCode, String password,
			boolean encrypted) {
		HashMap params = new HashMap();
		params.put("mobile_num", mobileNum);
		params.put("verify_code", verifyCode);
		params.put("password", password);
		params.put("encrypted", encrypted);
		return params;
	}

	public static HashMap buildChangePasswordParams(String mobileNum, String oldPassword,
			String newPassword, boolean encrypted) {
		// The old and the new password travel under separate keys.
		HashMap params = new HashMap();
		params.put("mobile_num", mobileNum);
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);
		params.put("encrypted", encrypted);
		return params;
	}

}
