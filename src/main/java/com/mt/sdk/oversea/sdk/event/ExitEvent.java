/*
 * Builds exit results, neither of which carries data: success has error code 0, failure its error
 * code and message.
 */
package com.mt.sdk.oversea.sdk.event;

public class ExitEvent extends SdkEvent {

    private ExitEvent(int code, String data, int errorCode, String errorMessage) {
        super(code, data, errorCode, errorMessage);
    }

    public static ExitEvent success() {
        return new ExitEvent(SUCCESS, "", 0, "");
    }

    public static ExitEvent failure(int errorCode, String errorMessage) {
        return new ExitEvent(FAILURE, "", errorCode, errorMessage);
    }
}
