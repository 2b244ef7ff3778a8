/*
 * Wraps the outcome of an API call in one object: a status code where 0 means success, a message,
 * an error code and a typed result. The constructors build fresh beans, while getEmptyBean and
 * getFailBean hand out two static beans shared by every caller.
 */
package com.melvenia.loginsdk.bean;

public class ResponseBean<T>
{
    public static final int SUCCESS = 0;
    public static final int Fail = 1;

    /**
     * Single shared instances; every field is public and mutable, so changing one alters what all
     * later callers receive.
     */
    private static final ResponseBean failBean;
    private static final ResponseBean emptyBean;
    public int errorCode;     // 错误代码
    public int isSuccess;
    public String message;
    public T result;

    static
    {
        failBean = new ResponseBean(Fail);
        emptyBean = new ResponseBean(SUCCESS);
    }

    private ResponseBean(int isSuccess)
    {
        message = "";
        errorCode = 0;
        this.isSuccess = isSuccess;
    }

    public ResponseBean(int isSuccess, T result)
    {
        message = "";
        errorCode = 0;
        this.isSuccess = isSuccess;
        this.result = result;
    }

    /**
     * The message ends up as the argument, including when that is null.
     */
    public ResponseBean(int isSuccess, String message, T result)
    {
        this.message = "";
        errorCode = 0;
        this.isSuccess = isSuccess;
        this.result = result;
        this.message = message;
    }

    public static ResponseBean getEmptyBean()
    {
        return emptyBean;
    }

    public static ResponseBean getFailBean()
    {
        return failBean;
    }

    /**
     * Compares with SUCCESS (0), so Fail (1) and any other server code, such as 2, reads as
     * failure.
     */
    public boolean isSuccess()
    {
        return isSuccess == 0;
    }
}
