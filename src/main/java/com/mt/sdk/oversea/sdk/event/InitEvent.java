/*
 * Builds init results without data: success has error code 0 and an empty message, failure its
 * error code and message.
 */
package com.mt.sdk.oversea.sdk.event;

public class InitEvent extends SdkEvent {

    private InitEvent(int code, String data, int errorCode, String errorMessage) {
        super(code, data, errorCode, errorMessage);
    }

    public static InitEvent success() {
        return new InitEvent(SUCCESS, "", 0, "");
    }

    public static InitEvent failure(int errorCode, String errorMessage) {
        return new InitEvent(FAILURE, "", errorCode, errorMessage);
    }
}
