/*
 * Builds login results: success carries data with error code 0 and an empty message, failure its
 * error and empty data.
 */
package com.mt.sdk.oversea.sdk.event;

public class LoginEvent extends SdkEvent {

    private LoginEvent(int code, String data, int errorCode, String errorMessage) {
        super(code, data, errorCode, errorMessage);
    }

    public static LoginEvent success(String data) {
        return new LoginEvent(SUCCESS, data, 0, "");
    }

    public static LoginEvent failure(int errorCode, String errorMessage) {
        return new LoginEvent(FAILURE, "", errorCode, errorMessage);
    }
}
