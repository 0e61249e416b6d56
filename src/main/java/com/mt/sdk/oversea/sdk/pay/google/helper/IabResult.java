/*
 * Pairs a billing response code with a message built once in the constructor. Success means the
 * code equals IabHelper.BILLING_RESPONSE_RESULT_OK, and isFailure is simply its negation.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

/**
 * 表示一个应用内计费操作的结果。
 */
public class IabResult {

    /**
     * 结果码
     */
    int response;

    /**
     * 结果码的文字描述
     */
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message falls back to the code's description alone. Otherwise the
        // description is appended, so a message "x" becomes "x (response: " + description + ")".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
