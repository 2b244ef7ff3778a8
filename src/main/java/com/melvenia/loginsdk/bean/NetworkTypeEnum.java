/*
 * Kinds of network connection: none, Wi-Fi, CMWAP and CMNET.
 */
package com.melvenia.loginsdk.bean;

public enum NetworkTypeEnum {
	NONE, WIFI, CMWAP, CMNET
}
