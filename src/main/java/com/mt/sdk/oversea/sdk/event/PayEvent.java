/*
 * Builds payment results through two create overloads chosen by their arguments: create(String) is
 * a success, create(int, String) a failure with empty data.
 */
package com.mt.sdk.oversea.sdk.event;

public class PayEvent extends SdkEvent {

    private PayEvent(int code, String data, int errorCode, String errorMessage) {
        super(code, data, errorCode, errorMessage);
    }

    /**
     * A successful payment, with a message for the game.
     */
    public static PayEvent create(String data) {
        return new PayEvent(SUCCESS, data, 0, "");
    }

    public static PayEvent create(int errorCode, String errorMessage) {
        return new PayEvent(FAILURE, "", errorCode, errorMessage);
    }
}
