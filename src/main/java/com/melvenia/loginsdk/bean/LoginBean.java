/*
 * Carries a login reply from the server: the JSON keys in the annotations map onto the fields, and
 * LoginApiClient sets userStatusEnum itself after a successful call.
 */
package com.melvenia.loginsdk.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginBean extends BaseBean {
	@JsonProperty("mobile_num")
	public String phoneNum ;

	@JsonProperty("encry_password")
	public String encryPassword ;
	
	@JsonProperty("anonymous_id")
	public String AnonymousId ;
	
	@JsonProperty("province_id")
	public String provinceId ;
	
	@JsonProperty("province_name")
	public String provinceName ;
	
	public UserStatusEnum userStatusEnum;
	
	/**
	 * Starts every string empty and the status as None, so a key absent from the reply leaves ""
	 * rather than null.
	 */
	public LoginBean() {
		phoneNum = "" ;
		encryPassword = "" ;
		AnonymousId = "" ;
		provinceId = "" ;
		provinceName = "" ;
		userStatusEnum = UserStatusEnum.None ;
	}

}
