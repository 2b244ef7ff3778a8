/*
 * Turns a parsed server reply into a ResponseBean by copying its resCode into the status and its
 * resMsg into the message.
 */
package com.melvenia.loginsdk.bean;

public class ResponseBeanFactory {
    
    /**
     * Returns null when bean is null, so callers must check before reading the status or the
     * result.
     */
    public static ResponseBean createResponseBean(BaseBean bean , Object result){
    	ResponseBean responseBean = null ;
    	if(bean != null){
    		responseBean = new ResponseBean(bean.resCode, bean.resMsg, result);
    	}
    	return responseBean ;
    }
    
    public static ResponseBean createResponseBean(BaseBean bean){
    	ResponseBean responseBean = null ;
    	if(bean != null){
    		responseBean = new ResponseBean(bean.resCode, bean.resMsg, null);
    	}
    	return responseBean ;
    }

    /**
     * Unlike createResponseBean, never returns null: a missing reply yields Fail with an empty
     * message and no result.
     */
    public static ResponseBean getResponseBean(BaseBean baseBean , Object result){
    	ResponseBean bean = new ResponseBean(ResponseBean.Fail, "", null) ;//请求出错
    	if(baseBean != null){
    		bean.isSuccess = baseBean.resCode ;
    		bean.message = baseBean.resMsg ;
    		bean.result = result ;
    	}
		return bean;
    }

}
