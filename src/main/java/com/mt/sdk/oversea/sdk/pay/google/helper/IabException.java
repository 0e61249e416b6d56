/*
 * Wraps an IabResult in a checked exception. Every constructor leads to the (IabResult, Exception)
 * one, so the exception message is the result's message and the result stays available through
 * getResult.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

/**
 * 应用内计费过程中发生错误时抛出的异常
 */
public class IabException extends Exception {

    IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult result, Exception cause) {
        // result must be non-null, because getMessage is called on it before it is stored.
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * 返回异常中封装的IabResult
     * @return 异常中封装的IabResult
     */
    public IabResult getResult() {
        return mResult;
    }
}
