/*
 * Keeps the current network type and user status in static fields, starting at NONE and None.
 * Every accessor is private, so these values can only be read or changed from inside this class.
 */
package com.melvenia.loginsdk.net;

import com.melvenia.loginsdk.bean.NetworkTypeEnum;
import com.melvenia.loginsdk.bean.UserStatusEnum;

/**
 * 功能：登录状态
 */
public final class LoginState {

  //网络类型
  private static NetworkTypeEnum networkType = NetworkTypeEnum.NONE;

  // 用户状态
  private static UserStatusEnum userStatusEnum = UserStatusEnum.None;

  private static NetworkTypeEnum getNetworkType() {
    return networkType;
  }

  private static void setNetworkType(NetworkTypeEnum networkType) {
    LoginState.networkType = networkType;
  }

  private static boolean isUserStatusNone() {
    return userStatusEnum == UserStatusEnum.None;
  }

  private static boolean isLoggedIn() {
    return userStatusEnum == UserStatusEnum.Login;
  }

  /**
   * The exact opposite of isUserStatusNone: any status other than None counts, not only Login.
   */
  private static boolean hasUserStatus() {
    return userStatusEnum != UserStatusEnum.None;
  }

  private static UserStatusEnum getUserStatus() {
    return userStatusEnum;
  }

  private static void setUserStatus(UserStatusEnum userStatusEnum) {
    LoginState.userStatusEnum = userStatusEnum;
  }
}
