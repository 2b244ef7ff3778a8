/*
 * The user's sign-in state: none, signed in, or anonymous.
 */
package com.melvenia.loginsdk.bean;

public enum UserStatusEnum {
	None, Login, Anonymous
}
