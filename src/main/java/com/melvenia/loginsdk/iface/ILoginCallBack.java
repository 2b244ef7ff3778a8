/*
 * Declares the one callback that receives a login result as a LoginBean.
 */
package com.melvenia.loginsdk.iface;

import com.melvenia.loginsdk.bean.LoginBean;

/**
 * 功能：消息接收回调接口。
 */
public interface ILoginCallBack {
	public void response(LoginBean result);
}
