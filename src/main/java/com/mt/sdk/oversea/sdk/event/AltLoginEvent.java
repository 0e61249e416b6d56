/*
 * Builds login results: success carries data with error code 0 and an empty message, failure
 * carries its error and empty data.
 */
package com.mt.sdk.oversea.sdk.event;

public class AltLoginEvent extends SdkEvent {

    private AltLoginEvent(int code, String data, int errorCode, String errorMessage) {
        super(code, data, errorCode, errorMessage);
    }

    public static AltLoginEvent success(String data) {
        return new AltLoginEvent(SUCCESS, data, 0, "");
    }

    public static AltLoginEvent failure(int errorCode, String errorMessage) {
        return new AltLoginEvent(FAILURE, "", errorCode, errorMessage);
    }
}
