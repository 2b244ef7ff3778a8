/*
 * Sign-in reply that carries the server clock along with the code and message.
 */
package com.melvenia.loginsdk.bean;

/**
 * The server time reply: the server clock in milliseconds.
 */
public class TimeBean extends BaseBean {
	public long currentTimeMillis ;

}
