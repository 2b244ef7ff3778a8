/*
 * Sends signed remote calls over a Hessian proxy and turns the JSON text that comes back into a
 * caller-chosen class through a shared Jackson mapper. Each signed request first gets a timestamp
 * from getServerTime. That method syncs with the server clock through static state shared by every
 * instance. It then adds app id, MD5 signature, channel, version, encrypted device id, network
 * type and user agent, and merges the caller's parameters last. AppContext and SettingDP must
 * already be set up, because the device id, network type and signature values come from them.
 */
package com.melvenia.loginsdk.net;

import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.melvenia.loginsdk.bean.TimeBean;
import com.melvenia.loginsdk.sdk.AppContext;
import com.melvenia.loginsdk.sdk.SettingDP;
import com.melvenia.loginsdk.util.ApiEndpoints;
import com.melvenia.loginsdk.util.CryptoUtils;
import com.melvenia.loginsdk.util.PhoneUtil;
import com.brinofen.op.util.MD5;
import com.brinofen.op.ws.auth.IUserAuthHandler;
import com.brinevik.encryptlib.EncryptManager;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 功能：Api类，封装API接口
 */
public final class ApiClient {

  /**
   * Jackson mapper from JsonUtil.getMapper, shared with every other caller; unknown JSON
   * properties are ignored when reading.
   */
  private ObjectMapper mapper;
  // 服务器时间是否已同步
  private static boolean timeSynced = false;
  /**
   * Server time minus local time in milliseconds; it stays 0 until a sync succeeds, so local time
   * is used until then.
   */
  private static long timeOffset = 0; // 本地、远程服务器时间差
  /**
   * Counts failed sync attempts; because the check is <= MAX_SYNC_FAILURES, at most four attempts
   * (counts 0 to 3) are made before syncing stops for the life of the process.
   */
  private static int syncFailures = 0;
  private static final int MAX_SYNC_FAILURES = 3;

  /**
   * Returns local time corrected by the offset. Example: server reports 1000500 while local is
   * 1000000, so offset is 500 and later calls return local + 500. A failed sync still returns a
   * time, using whatever offset is stored.
   */
  private long getServerTime() {
    if (!timeSynced) {
      if (syncFailures <= MAX_SYNC_FAILURES) {
        try {
          //同步时间
          String method = ApiEndpoints.SYNC_TIME;
          HashMap params = new HashMap();

          HashMap commons = new HashMap();
          if (params != null && params.size() != 0) {
            commons.putAll(params);
          }

          IUserAuthHandler service =
              (IUserAuthHandler) new HessianProxyFactory().create(IUserAuthHandler.class,
                  ApiEndpoints.URL);

          String resultValue = service.execute(method, commons);
          Log.i("resultValue", resultValue);

          TimeBean timeBean = mapper.readValue(resultValue, TimeBean.class);
          if (timeBean != null && timeBean.isSuccess()) {
            // Both values are taken around the same moment, so the difference absorbs clock skew;
            // network latency is not subtracted.
            timeOffset = timeBean.currentTimeMillis - System.currentTimeMillis();
            timeSynced = true;
          } else {
            syncFailures++;
          }
        } catch (Exception e) {
          // Any failure, including a parse error, counts as one attempt and leaves the offset
          // unchanged.
          e.printStackTrace();
          syncFailures++;
        }
      }
    }

    return System.currentTimeMillis() + timeOffset;
  }

  public ApiClient() {
    mapper = JsonUtil.getMapper(false);
  }

  /**
   * Builds the same common, signed field set that request builds inline.
   */
  private HashMap buildCommonParams() {
    HashMap commons = new HashMap();
    String app_id = SettingDP.getAppId();
    String app_key = SettingDP.getAppKey();
    long timestamp = getServerTime();
    String originStr = new StringBuffer(app_id).append(app_key).append(timestamp).toString();
    String md5str = MD5.getInstance().getMD532(originStr);

    commons.put("app_id", app_id);
    commons.put("timestamp", timestamp);
    commons.put("md5str", md5str);
    commons.put("channel_id", SettingDP.getChannelId());
    commons.put("version", SettingDP.getVersion());
    commons.put("deviceid", CryptoUtils.encrypt(EncryptManager.getUserKey(),
        PhoneUtil.getDeviceId(AppContext.getContext())));
    commons.put("loginType",
        NetworkUtil.getNetworkType(AppContext.getContext()).toString().toLowerCase());
    commons.put("ua", NetworkUtil.getUserAgent());

    return commons;
  }

  /**
   * Signature is MD5 of app_id + app_key + timestamp joined as text. Example: "a1", "k" and 1000
   * give "a1k1000". The server time is read before the device and network fields are added.
   */
  public final Object request(String method, HashMap params, Class<?> resultClass)
      throws IOException {
    HashMap commons = new HashMap();
    // 校验算法如下：
    // MD5(APP_ID+APP_KEY+CURRENT_TIMESTAMP)
    String app_id = SettingDP.getAppId();
    String app_key = SettingDP.getAppKey();
    long timestamp = getServerTime();
    String originStr = new StringBuffer(app_id).append(app_key).append(timestamp).toString();
    String md5str = MD5.getInstance().getMD532(originStr);

    commons.put("app_id", app_id);
    commons.put("timestamp", timestamp);
    commons.put("md5str", md5str);

    commons.put("channel_id", SettingDP.getChannelId());
    commons.put("version", SettingDP.getVersion());
    commons.put("deviceid", CryptoUtils.encrypt(EncryptManager.getUserKey(),
        PhoneUtil.getDeviceId(AppContext.getContext())));
    commons.put("loginType",
        NetworkUtil.getNetworkType(AppContext.getContext()).toString().toLowerCase());
    commons.put("ua", NetworkUtil.getUserAgent());

    // Caller params go in after the common fields, so a caller key such as "timestamp" replaces
    // the signed value.
    if (params != null && params.size() != 0) {
      commons.putAll(params);
    }


    IUserAuthHandler service =
        (IUserAuthHandler) new HessianProxyFactory().create(IUserAuthHandler.class, ApiEndpoints.URL);

    String resultValue = service.execute(method, commons);
    Log.i("resultValue", resultValue);

    // The JSON reply is read into resultClass; the caller casts the returned Object. A parse
    // failure is thrown as IOException.
    return mapper.readValue(resultValue, resultClass);
  }

  /**
   * Sends only the caller's params, with no signature, timestamp or device fields.
   */
  private Object requestRaw(String method, HashMap params, Class<?> resultClass)
      throws IOException {
    HashMap commons = new HashMap();

    if (params != null && params.size() != 0) {
      commons.putAll(params);
    }

    IUserAuthHandler service =
        (IUserAuthHandler) new HessianProxyFactory().create(IUserAuthHandler.class,
            ApiEndpoints.URL);

    String resultValue = service.execute(method, commons);
    Log.i("resultValue", resultValue);

    return mapper.readValue(resultValue, resultClass);
  }

}
