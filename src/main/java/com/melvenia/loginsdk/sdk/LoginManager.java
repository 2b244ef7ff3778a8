/*
 * Gives the host app one static entry point for login. Login, registration, captcha and password
 * calls each create a new LoginApiClient and return its ResponseBean unchanged. Stored values such
 * as phone number, SIM serial, passwords and anonymous id are read and written through
 * PreferenceUtil. The auto-login flag is kept directly in the "cmdm_setting" preferences file.
 * Network and SIM checks go to NetworkUtil, PhoneUtil and TelephonyManager.
 */
package com.melvenia.loginsdk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvenia.loginsdk.bean.NetworkTypeEnum;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.exception.LoginApiClient;
import com.melvenia.loginsdk.net.NetworkUtil;
import com.melvenia.loginsdk.util.ApiEndpoints;
import com.melvenia.loginsdk.util.PreferenceUtil;
import com.melvenia.loginsdk.util.PhoneUtil;

/**
 * 功能：登录接口管理类。
 */
public class LoginManager {

  public static String getProtocolUrl(){
    // The fixed URL goes through ApiEndpoints.withServerHost before it is returned.
    return ApiEndpoints.withServerHost("http://203.0.113.20:1884/ClientOP/protocol.html");
  }

  /**
   * 检查手机号码是否正确，以1开始，手机号码为11位数字
   */
  public static boolean checkPhoneNumber(String number) {
    // Means 1, then a digit 1 to 9, then any digit, then eight more digits, for 11 in total.
    // Example: "13812345678" matches, "10812345678" does not. A null number throws
    // NullPointerException.
    String reg = "^1[1-9][0-9]\\d{8}$";
    return number.matches(reg);
  }

  /**
   * 获取当前网络类型
   *
   * @return
   */
  public static NetworkTypeEnum getNetworkType(Context context) {
    return NetworkUtil.getNetworkType(context);
  }

  /**
   * 插入了SIM卡吗
   * @param context
   * @return
   */
  public static boolean haveSIMCard(Context context){
    return PhoneUtil.haveSIMCard(context);
  }

  /**
   * 卡是否换了
   *
   * @return
   */
  public static boolean isSIMChange(Context context) {
    TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    String simNumber = telephonyManager.getSimSerialNumber();
    String oldSIM = PreferenceUtil.getSIM(context);

    // No change when both serials are empty, or the stored one equals the current one.
    if ((TextUtils.isEmpty(simNumber) && TextUtils.isEmpty(oldSIM)) || oldSIM.equals(simNumber)) {
      return false;
    }
    // Saves the new serial before returning true, so the change is reported only once. Example:
    // stored "A" and current "B" saves "B" and returns true; the next call returns false.
    PreferenceUtil.setSIM(context, simNumber);
    return true;
  }

  /**
   * 记住手机号码
   *
   * @param phoneNumber
   */
  public static void setPhoneNumber(Context context, String phoneNumber) {
    PreferenceUtil.setPhoneNumber(context, phoneNumber);
  }

  /**
   * 获取手机号码
   * @return
   */
  public static String getPhoneNumber(Context context) {
    return PreferenceUtil.getPhoneNumber(context);
  }

  /**
   * 设置上一次登录的SIM卡号
   *
   * @param context
   * @param sim
   */
  public static void setSIM(Context context, String sim) {
    PreferenceUtil.setSIM(context, sim);
  }

  /**
   * 获取上一次登录的SIM卡号
   *
   * @param context
   * @return
   */
  public static String getSIM(Context context) {
    return PreferenceUtil.getSIM(context);
  }

  /**
   * 缓存登录密码
   *
   * @param pwd
   */
  public static void setPassword(Context context, String pwd) {
    PreferenceUtil.setPassword(context, pwd);
  }

  /**
   * 获取登录密码
   *
   * @return
   */
  public static String getPassword(Context context) {
    return PreferenceUtil.getPassword(context);
  }

  /**
   * 记住加密后的密码
   *
   * @param password
   */
  public static void setEncryptedPassword(Context context, String password) {
    PreferenceUtil.setEncryptedPassword(context, password);
  }

  /**
   * 获取加密后的密码
   *
   * @return
   */
  public static String getEncryptedPassword(Context context) {
    return PreferenceUtil.getEncryptedPassword(context);
  }

  /**
   * 是否自动登录
   * @param context
   * @param isAutoLogin
   */
  public static void setAutoLogin(Context context, boolean isAutoLogin) {
    SharedPreferences.Editor editor = context.getSharedPreferences("cmdm_setting", Context.MODE_PRIVATE).edit();
    // commit writes to disk before returning.
    editor.putBoolean("autoLogin", isAutoLogin).commit();
  }

  public static boolean getAutoLogin(Context context) {
    SharedPreferences settings = context.getSharedPreferences("cmdm_setting", Context.MODE_PRIVATE);
    // Returns true when the flag has never been stored, so auto login is on by default.
    return settings.getBoolean("autoLogin", true);
  }

  /**
   * 上次visitor登录的返回id
   *
   * @param anonymousId
   */
  public static void setAnonymousId(Context context, String anonymousId) {
    PreferenceUtil.setAnonymousId(context, anonymousId);
  }

  /**
   * 获取上次visitor登录的返回id
   *
   * @return
   */
  public static String getAnonymousId(Context context) {
    return PreferenceUtil.getAnonymousId(context);
  }

  /**
   * cmwap登录
   *
   * @return
   */
  public static ResponseBean loginByCmwap(Context context) {
    // Each login call builds a new LoginApiClient from the given Context; no client is kept
    // between calls.
    return new LoginApiClient(context).autoLogin();
  }

  /**
   * 账号登录
   *
   * @param username
   * @param pwd
   * @return
   */
  public static ResponseBean loginByAccount(Context context, String username, String pwd) {
    return new LoginApiClient(context).loginEncrypted(username, pwd);
  }

  /**
   * 免短信登录
   *
   * @return
   */
  public static ResponseBean loginBySms(Context context) {
    return new LoginApiClient(context).loginBySms();
  }

  /**
   * 自动登录
   *
   * @param phoneNumber
   * @param encryptedPassword
   * @return
   */
  public static ResponseBean loginByKey(Context context, String phoneNumber, String encryptedPassword) {
    return new LoginApiClient(context).loginWithPhone(phoneNumber, encryptedPassword);
  }

  /**
   * 执行游客登录，返回id用setAnonymousId保存。
   *
   * @return
   */
  public static ResponseBean loginByVisitor(Context context) {
    // Sends the anonymous id saved from the last visitor login. The caller must save the new id
    // with setAnonymousId for the next call to reuse it.
    return new LoginApiClient(context).anonymousLogin(getAnonymousId(context));
  }

  /**
   * 获取手机验证码
   *
   * @param phoneNumber
   * @param type
   * @return
   */
  public static ResponseBean getCAPTCHA(Context context, String phoneNumber, int type) {
    return new LoginApiClient(context).requestVerifyCode(phoneNumber, type);
  }

  /**
   * 校验验证码，重置或者找回密码，得到一个密钥。
   *
   * @param phoneNumber
   * @param captcha
   * @return
   */
  public static ResponseBean checkCAPTCHA(Context context, String phoneNumber, String captcha) {
    // Delegates to resetPassword, which checks the captcha for the given phone number.
    return new LoginApiClient(context).resetPassword(phoneNumber, captcha);
  }

  /**
   * 修改密码
   *
   * @param phoneNumber
   * @param oldPassword 旧密码
   * @param newPassword 新密码
   * @return
   */
  public static ResponseBean changePassword(Context context, String phoneNumber, String oldPassword,
      String newPassword) {
    return new LoginApiClient(context).changePassword(phoneNumber, oldPassword, newPassword);
  }

  /**
   * 注册
   *
   * @param phoneNumber
   * @param password
   * @param captcha
   */
  public static ResponseBean register(Context context, String phoneNumber, String password,
      String captcha) {
    return new LoginApiClient(context).registerUser(phoneNumber, password, captcha);
  }

  /**
   * 找回密码
   *
   * @param phoneNumber
   * @param password
   * @param captcha
   * @return
   */
  public static ResponseBean getBackPassword(Context context, String phoneNumber, String password,
      String captcha) {
    // Passes the arguments to bindPhone as phone, captcha, password, an order that differs from
    // this method's own parameter order.
    return new LoginApiClient(context).bindPhone(phoneNumber, captcha, password);
  }

  /**
   * 版本更新
   *
   * @param context
   */
  public static void checkVersionUpdate(Context context) {
    // Delegates the whole version check to PreferenceUtil with the given Context.
    PreferenceUtil.checkVersionUpdate(context);
  }
}
