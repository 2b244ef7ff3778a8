/*
 * Static entry point that hosts call. init stores the context in AppContext and passes the app
 * settings to SettingDP, and the other methods read that context, so init has to run first. Login
 * calls go to the shared LoginProxy.
 */
package com.melvenia.loginlib;

import android.content.Context;
import android.content.Intent;

import com.melvenia.loginlib.ui.ChangePasswordActivity;
import com.melvenia.loginsdk.iface.ILoginCallBack;
import com.melvenia.loginsdk.sdk.AppContext;
import com.melvenia.loginsdk.sdk.LoginManager;
import com.melvenia.loginsdk.sdk.SettingDP;

public class LoginService {
	public static void init(Context context, String appId, String appKey, String channelId, String version) {
		AppContext.setContext(context);
		SettingDP.init(appId,appKey,channelId,version);
		LoginManager.checkVersionUpdate(context);
	}

	public static void setAutoLogin(boolean autoLogin) {
		LoginManager.setAutoLogin(AppContext.getContext(), autoLogin);
	}

	public static boolean getAutoLogin() {
		return LoginManager.getAutoLogin(AppContext.getContext());
	}

	/**
	 * Clears auto-login and both stored passwords but keeps the phone number, so loginByOtherNet
	 * finds no usable pair; LoginProxy's logout flag is left unchanged.
	 */
	public static void logout() {
		LoginManager.setAutoLogin(AppContext.getContext(), false);
		LoginManager.setPassword(AppContext.getContext(), "");
		LoginManager.setEncryptedPassword(AppContext.getContext(), "");
	}

	public static void startChangePasswordActivity(Context context) {
		context.startActivity(new Intent(context, ChangePasswordActivity.class));
	}

	public static void login(Context context, ILoginCallBack iLoginCallBack, boolean isBackground){
		// Goes through the shared instance, so it cancels any login still running.
		LoginProxy.getInstance().login(context, iLoginCallBack, isBackground);
	}

	public static void loginByVisitor(Context context, ILoginCallBack callBack){
		LoginProxy.getInstance().loginByVisitor(context, callBack);
	}
}
