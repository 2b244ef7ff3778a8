/*
 * Base type of the sign-in replies. Jackson fills the code and the message from the JSON fields
 * "code" and "msg".
 */
package com.melvenia.loginsdk.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The code and message every sign-in reply carries; code 0 is success.
 */
public class BaseBean {
	@JsonProperty("code")
	public int resCode ;

	@JsonProperty("msg")
	public String resMsg ;

	public boolean isSuccess() {
		return resCode == 0 ;
	}

}
