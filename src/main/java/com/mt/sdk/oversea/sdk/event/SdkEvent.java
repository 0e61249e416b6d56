/*
 * Holds one result as four immutable fields set by the constructor; the subclasses' factories
 * decide which combination is used.
 */
package com.mt.sdk.oversea.sdk.event;

/**
 * Result of one SDK operation, posted on the bus for CallbackHub. Code 0 is success, with data for
 * the game; any other code is a failure, with an error code and message.
 */
public abstract class SdkEvent {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private final int code;
    private final String data;
    private final int errorCode;
    private final String errorMessage;

    /**
     * Package-private, and the class is abstract, so events are made only through subclasses in
     * this package.
     */
    SdkEvent(int code, String data, int errorCode, String errorMessage) {
        this.code = code;
        this.data = data;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // For example LoginEvent.failure(5, "bad") prints LoginEvent{code=1, data=, errorCode=5,
        // errorMessage=bad}.
        return getClass().getSimpleName() + "{code=" + code + ", data=" + data
                + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
