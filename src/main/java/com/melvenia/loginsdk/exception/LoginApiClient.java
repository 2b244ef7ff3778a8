/*
 * Runs the SDK's account calls against the server: login by phone, by encrypted phone, by SMS or
 * by anonymous id, plus verify codes, registration, phone binding and password changes. Each
 * method encrypts the values it needs with the user key from EncryptManager, sends them through
 * ApiClient and parses the reply into a LoginBean or BaseBean. A successful login stamps
 * userStatusEnum on the bean, and ResponseBeanFactory wraps the reply. buildErrorResponse turns
 * any exception into a Fail bean, so callers get a bean or null, never an exception. Every method
 * returns only after its request finishes, and loginBySms also sleeps while polling.
 */
package com.melvenia.loginsdk.exception;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvenia.loginsdk.bean.BaseBean;
import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.bean.NetworkTypeEnum;
import com.melvenia.loginsdk.bean.ResponseBean;
import com.melvenia.loginsdk.bean.ResponseBeanFactory;
import com.melvenia.loginsdk.bean.UserStatusEnum;
import com.melvenia.loginsdk.net.ApiClient;
import com.melvenia.loginsdk.net.NetworkUtil;
import com.melvenia.loginsdk.sdk.SettingDP;
import com.melvenia.loginsdk.util.ApiEndpoints;
import com.melvenia.loginsdk.util.CryptoUtils;
import com.melvenia.loginsdk.util.PhoneUtil;
import com.brinofen.op.util.MD5;
import com.brinevik.encryptlib.EncryptManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class LoginApiClient {

	/**
	 * Used by buildErrorResponse to check connectivity and by loginBySms for the SIM check, the
	 * device id and the SMS send.
	 */
	public Context context;
	public ApiClient httpClient;

	/**
	 * Leaves context and httpClient null; the request methods call httpClient, so they need the
	 * Context constructor.
	 */
	public LoginApiClient() {
		// do nothing ...
	}

	public LoginApiClient(Context context) {
		this.context = context;
		httpClient = new ApiClient();
	}

	/**
	 * Sends an empty parameter map; if request returns null, the factory returns null, so this
	 * method can return null too.
	 */
	public ResponseBean autoLogin() {
		ResponseBean responseBean;
		try {
			LoginBean loginBean = (LoginBean) httpClient.request(ApiEndpoints.AUTO_LOGIN,new HashMap<String, String>(), LoginBean.class);
			if(loginBean != null && loginBean.isSuccess()){
				loginBean.userStatusEnum = UserStatusEnum.Login ;
			}
			// The reply is both the source of status and message and the result, so callers read
			// the LoginBean from result.
			responseBean = ResponseBeanFactory.createResponseBean(loginBean, loginBean);// 构造返回对象
		} catch (Exception exception) {
			exception.printStackTrace();
			responseBean = buildErrorResponse(context, exception);
		}
		return responseBean;
	}

	/**
	 * Encrypts both phone and password with the user key before sending; on success the encrypted
	 * phone is decrypted again, so the bean holds the plain number.
	 */
	public ResponseBean loginEncrypted(String phoneNum, String password) {

		ResponseBean responseBean;
		try {
			String encryptPhone = CryptoUtils.encrypt(EncryptManager.getUserKey(), phoneNum);
			String pwdEncrypted = CryptoUtils.encrypt(EncryptManager.getUserKey(), password);
			LoginBean loginBean = (LoginBean) httpClient.request(ApiEndpoints.LOGIN, ApiEndpoints.buildLoginParams(encryptPhone, pwdEncrypted, true),LoginBean.class);
			if(loginBean != null && loginBean.isSuccess()){
				loginBean.userStatusEnum = UserStatusEnum.Login ;
				loginBean.phoneNum = CryptoUtils.decrypt(EncryptManager.getUserKey(), encryptPhone);
			}
			responseBean = ResponseBeanFactory.createResponseBean(loginBean, loginBean);// 构造返回对象
		} catch (Exception e) {
			e.printStackTrace();
			responseBean = buildErrorResponse(context, e);
		}
		return responseBean;

	}

	/**
	 * 无注册登录
	 */
	public ResponseBean loginBySms() {
		ResponseBean retBean;
		try {

			if (!PhoneUtil.haveSIMCard(context)) { // 没有SIM卡
				return new ResponseBean(ResponseBean.Fail, "没有SIM卡", null);
			}

			// The order text is the app id, "#", then the MD5 of the current millis joined with
			// the device id, so each attempt gets a new value; the same text is sent by SMS and
			// later passed to SMS_LOGIN, which ties the poll to this message.
			String originSms = String.valueOf(System.currentTimeMillis())
					+ PhoneUtil.getDeviceId(context);

			MD5 md5Utils = MD5.getInstance();
			StringBuffer orderSb = new StringBuffer();// 上行短信通道定单
			orderSb.append(SettingDP.getAppId()).append("#")
					.append(md5Utils.getMD532(originSms));

			// Sends the order text as an SMS to the fixed number; the empty broadcast
			// PendingIntent is the sent-status intent, and no delivery intent is given.
			SmsManager.getDefault().sendTextMessage("1060000000", null,
					orderSb.toString(),
					PendingIntent.getBroadcast(context, 0, new Intent(), 0),
					null);

			if (TextUtils.isEmpty(orderSb.toString())) {// 如果短信为空直接返回空为登录失败
				return null;
			}

			Thread.sleep(2000); // 等两秒

			long beginTime = System.currentTimeMillis();
			LoginBean loginBean = null;

			// Stops on a successful reply or once at least 5 whole seconds have passed since
			// beginTime (integer division, so 4999 ms counts as 4). With the 5 s sleep, a failed
			// first request at about 0 s is retried once at about 5 s, and the loop then ends
			// because elapsed is now at least 5.
			while (true) { // 轮询不断开始

				loginBean = (LoginBean) httpClient.request(ApiEndpoints.SMS_LOGIN, ApiEndpoints.buildSmsLoginParams(orderSb.toString()),LoginBean.class);

				long curTime = System.currentTimeMillis(); // 当前时间
				if (((loginBean != null && loginBean.isSuccess()) || (curTime - beginTime) / 1000 >= 5)) {// 判断超时
					break;
				}

				Thread.sleep(5000); // 停5秒继续请求

			}

			if(loginBean != null && loginBean.isSuccess()){
				loginBean.userStatusEnum = UserStatusEnum.Login ;
			}
			// After a timeout, loginBean holds the last reply, which may be a failure or null;
			// null gives a null return.
			retBean = ResponseBeanFactory.createResponseBean(loginBean,loginBean);

		} catch (Exception e) {
			e.printStackTrace();
			retBean = buildErrorResponse(context, e);
		}
		return retBean;
	}

	/**
	 * Sends phoneNum and encryPassword as given, without the CryptoUtils step of loginEncrypted,
	 * and copies the phone into the bean on success.
	 */
	public ResponseBean loginWithPhone(String phoneNum, String encryPassword) {

		ResponseBean responseBean;
		try {
			LoginBean loginBean = (LoginBean) httpClient.request(ApiEndpoints.LOGIN, ApiEndpoints.buildLoginParams(phoneNum, encryPassword, true),LoginBean.class);
			if(loginBean != null && loginBean.isSuccess()){
				loginBean.userStatusEnum = UserStatusEnum.Login ;
				loginBean.phoneNum = phoneNum ;
			}
			responseBean = ResponseBeanFactory.createResponseBean(loginBean, loginBean);// 构造返回对象
		} catch (Exception e) {
			e.printStackTrace();
			responseBean = buildErrorResponse(context, e);
		}
		return responseBean;

	}
	
    /**
     * Marks a successful reply as Anonymous rather than Login.
     */
    public ResponseBean anonymousLogin(String anonymousId) {
		ResponseBean responseBean;
    	LoginBean loginBean = null ;
		try {
			loginBean = (LoginBean) httpClient.request(ApiEndpoints.ANONYMOUS_LOGIN, ApiEndpoints.buildAnonymousLoginParams(anonymousId),LoginBean.class);
			if(loginBean != null && loginBean.isSuccess()){
				loginBean.userStatusEnum = UserStatusEnum.Anonymous ;
			}
			responseBean = ResponseBeanFactory.createResponseBean(loginBean, loginBean);// 构造返回对象
		} catch (Exception e) {
			e.printStackTrace();
			responseBean = buildErrorResponse(context, e);
		}
    	return responseBean;
	}
    
    /**
     * 获取验证码
     * @param phoneNum 手机号
     * @param type 类型
     */
    public ResponseBean requestVerifyCode( String phoneNum , int type){
    	ResponseBean retBean ;
    	BaseBean baseBean = null  ;
    	try {
    		// Only the phone is encrypted; type passes through unchanged, and the reply itself is
    		// returned as the result.
    		phoneNum = CryptoUtils.encrypt(EncryptManager.getUserKey(), phoneNum);
			baseBean = (BaseBean) httpClient.request(ApiEndpoints.GET_VERIFY_CODE, ApiEndpoints.buildVerifyCodeParams(phoneNum, type),BaseBean.class);
			retBean = ResponseBeanFactory.createResponseBean(baseBean, baseBean) ;
		} catch (Exception e) {
			e.printStackTrace();
			retBean =  buildErrorResponse(context, e);
		}
    	return retBean;
    }
    
    /**
     * 重设密码服务
     * @param phoneNum 手机号
     * @param verifyCode 验证码
     */
    public ResponseBean resetPassword( String phoneNum , String verifyCode){
    	ResponseBean retBean  ;
    	BaseBean baseBean = null;
    	try {
			// Phone and code are sent without encryption, and the result field stays null.
			baseBean = (BaseBean) httpClient.request(ApiEndpoints.RESET_PASSWORD,ApiEndpoints.buildResetPasswordParams(phoneNum, verifyCode),BaseBean.class);
			retBean = ResponseBeanFactory.createResponseBean(baseBean); 
		} catch (Exception e) {
			e.printStackTrace();
			retBean =  buildErrorResponse(context, e);
		}
    	return retBean;
    }
    
    /**
     * 注册用户
     * @param phoneNum 注册手机号
     * @param password 注册密码
     * @param verifyCode 验证码
     */
    public ResponseBean registerUser(String phoneNum , String password, String verifyCode ){
    	ResponseBean retBean  ;
    	BaseBean baseBean = null;
    	try {
    		// All three values are encrypted before the parameters are built.
    		phoneNum = CryptoUtils.encrypt(EncryptManager.getUserKey(), phoneNum);
    		password = CryptoUtils.encrypt(EncryptManager.getUserKey(), password);
    		verifyCode = CryptoUtils.encrypt(EncryptManager.getUserKey(), verifyCode);
			
    		baseBean = (BaseBean) httpClient.request(ApiEndpoints.REGISTER, ApiEndpoints.buildRegisterParams(phoneNum, password, verifyCode, true),BaseBean.class);
			retBean = ResponseBeanFactory.createResponseBean(baseBean); 
			
		} catch (Exception e) {
			e.printStackTrace();
			retBean =  buildErrorResponse(context, e);
			
		}

    	return retBean;
    }
    
    
    /**
     * 绑定手机服务
     * @param phoneNum 手机号码
     * @param verifyCode 验证码
     * @param password 密码
     */
    public ResponseBean bindPhone( String phoneNum , String verifyCode,String password){
    	ResponseBean retBean  ;
    	BaseBean baseBean = null;
    	try {
    		// Phone and verify code are encrypted here, while the password is passed on as given.
    		phoneNum = CryptoUtils.encrypt(EncryptManager.getUserKey(), phoneNum);
    		verifyCode = CryptoUtils.encrypt(EncryptManager.getUserKey(), verifyCode);
			baseBean = (BaseBean) httpClient.request(ApiEndpoints.BIND_PHONE,ApiEndpoints.buildBindPhoneParams(phoneNum, verifyCode,password, true),BaseBean.class);
			retBean = ResponseBeanFactory.createResponseBean(baseBean); 
		} catch (Exception e) {
			e.printStackTrace();
			retBean =  buildErrorResponse(context, e);
		}
    	return retBean;
    }
    
    /**
     * 修改密码
     * @param phoneNum 手机号
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public ResponseBean changePassword( String phoneNum , String oldPassword, String newPassword){
    	ResponseBean retBean  ;
    	BaseBean baseBean = null;
    	try {
    		// All three values are encrypted with the same user key.
    		phoneNum = CryptoUtils.encrypt(EncryptManager.getUserKey(), phoneNum);
    		oldPassword = CryptoUtils.encrypt(EncryptManager.getUserKey(), oldPassword);
    		newPassword = CryptoUtils.encrypt(EncryptManager.getUserKey(), newPassword);
    		baseBean = (BaseBean) httpClient.request(ApiEndpoints.CHANGE_PASSWORD,ApiEndpoints.buildChangePasswordParams(phoneNum, oldPassword,newPassword, true),BaseBean.class);
			retBean = ResponseBeanFactory.createResponseBean(baseBean); 
		} catch (Exception e) {
			e.printStackTrace();
			retBean =  buildErrorResponse(context, e);
		}
    	return retBean;
    }
    
	/**
	 * Maps an exception to a Fail bean whose errorCode is 1 for no network, 2 for timeouts and
	 * socket or protocol errors, and 0 otherwise. The connectivity check runs first, so with no
	 * network any exception, even an unrelated one, gives code 1.
	 */
	public static ResponseBean buildErrorResponse(Context context, Exception ex) {

		Log.i("resultValue", Log.getStackTraceString(ex));
		int errorCode = 0; // 0未知异常
		String errorMsg = "[202]关键时刻掉链子了，程序猿正在努力修补中！"; // 未知异常提示语
		if (NetworkUtil.getNetworkType(context) == NetworkTypeEnum.NONE) {
			// 没有连网
			errorCode = 1;
			errorMsg = "网络还没连接呢，请检查网络~";
		} else if (ex instanceof HttpHostConnectException) {
			// HttpHostConnectException extends SocketException through ConnectException, so this
			// branch must stay ahead of the SocketException one to keep code 1 rather than 2.
			errorCode = 1;
			errorMsg = "网络还没连接呢，请检查网络~";
		} else if (ex instanceof ConnectTimeoutException) { // 网络等异常，超时
			errorCode = 2;
			errorMsg = "咦，网络好像不给力，请稍后重试~";
		} else if (ex instanceof SocketTimeoutException) {
			errorCode = 2;
			errorMsg = "咦，网络好像不给力，请稍后重试~";
		} else if (ex instanceof ClientProtocolException) {
			errorCode = 2;
			errorMsg = "咦，网络好像不给力，请稍后重试~";
		} else if (ex instanceof SocketException) {
			errorCode = 2;
			errorMsg = "咦，网络好像不给力，请稍后重试~";
		}

		ResponseBean responseBean = new ResponseBean(ResponseBean.Fail,
				errorMsg, null);
		// Set after construction because no constructor takes an error code.
		responseBean.errorCode = errorCode;
		return responseBean;
	}

}
