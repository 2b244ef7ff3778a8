/*
 * Finds the device's connection type from Android connectivity services and gives the system
 * user-agent string. ApiClient sends both values with every signed request. getNetworkType maps
 * the active connection to WIFI, a mobile APN type or NONE.
 */
package com.melvenia.loginsdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.melvenia.loginsdk.bean.NetworkTypeEnum;

/**
 * 功能：网络工具类
 */
public final class NetworkUtil {

  /**
   * Cached from the first Context passed in and reused after that.
   */
  private static WifiManager wifiManager = null;

  public static String getUserAgent() {
    String userAgent = "";
    try {
      // System.getProperty returns null when "http.agent" is unset, so the result may be null as
      // well as empty.
      userAgent = System.getProperty("http.agent");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return userAgent;
  }

  private static boolean isWifiEnabled(Context context) {
    if (wifiManager == null) {
      wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    return wifiManager.isWifiEnabled();
  }

  private static boolean isAirplaneModeOn(Context context) {
    // Reads the global setting with 0 as the default, so a missing value means airplane mode is
    // off.
    return Settings.System.getInt(context.getContentResolver(),
        Settings.System.AIRPLANE_MODE_ON, 0) != 0;
  }

  /**
   * Airplane mode always gives NONE. Otherwise an available active network decides the result, and
   * a type that is neither wifi nor mobile stays NONE. With no usable active network, the mobile
   * network info is checked instead.
   */
  public static NetworkTypeEnum getNetworkType(Context context) {
    NetworkTypeEnum networkType = NetworkTypeEnum.NONE;

    boolean airplaneModeOn = isAirplaneModeOn(context);
    if (!airplaneModeOn) {
      ConnectivityManager cm =
          (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
      NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (activeNetInfo != null && activeNetInfo.isAvailable()) {
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          networkType = NetworkTypeEnum.WIFI;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
          // The APN name comes from the mobile network's extra info, lowercased, and is empty when
          // that info is absent.
          String apnName = mobNetInfo.getExtraInfo() != null ? mobNetInfo.getExtraInfo().toLowerCase() : "";
          networkType = getApnType(apnName);
        }
      } else if (mobNetInfo != null) {
        if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          networkType = NetworkTypeEnum.WIFI;
        } else if (mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
          String apnName = mobNetInfo.getExtraInfo() != null ? mobNetInfo.getExtraInfo().toLowerCase() : "";
          networkType = getApnType(apnName);

          // In this fallback branch, the connection state decides the result. Unavailable,
          // disconnected or failed gives NONE; anything else gives CMNET, replacing the APN result
          // above.
          if (!mobNetInfo.isAvailable() || mobNetInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED ||
              mobNetInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
            networkType = NetworkTypeEnum.NONE;
          } else if (mobNetInfo.isAvailable() && mobNetInfo.getDetailedState() != NetworkInfo.DetailedState.FAILED) {
            networkType = NetworkTypeEnum.CMNET;
          }
        }
      }
    }

    return networkType;
  }

  /**
   * Needs an exact match on the lowercased name. Example: "CMWAP" becomes "cmwap" and gives CMWAP,
   * while "cmwap2" or "" gives NONE.
   */
  private static NetworkTypeEnum getApnType(String apnName) {
    NetworkTypeEnum networkType = NetworkTypeEnum.NONE;
    if ("cmwap".equals(apnName)) {
      networkType = NetworkTypeEnum.CMWAP;
    } else if ("cmnet".equals(apnName)) {
      networkType = NetworkTypeEnum.CMNET;
    }
    return networkType;
  }

}
