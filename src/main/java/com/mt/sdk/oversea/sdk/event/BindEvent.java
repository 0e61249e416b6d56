/*
 * Builds bind results: success carries data with error code 0, failure carries its error code and
 * message with empty data.
 */
package com.mt.sdk.oversea.sdk.event;

public class BindEvent extends SdkEvent {

    private BindEvent(int code, String data, int errorCode, String errorMessage) {
        super(code, data, errorCode, errorMessage);
    }

    public static BindEvent success(String data) {
        return new BindEvent(SUCCESS, data, 0, "");
    }

    public static BindEvent failure(int errorCode, String errorMessage) {
        return new BindEvent(FAILURE, "", errorCode, errorMessage);
    }
}
