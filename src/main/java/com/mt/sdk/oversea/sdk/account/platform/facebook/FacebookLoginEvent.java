/*
 * An immutable value: all three fields are set once in the constructor and only read after. The
 * constructor checks nothing, so pairing a code with a message or result is up to the sender;
 * FacebookLogin gives a null message with CODE_SUCCESS and a null result with the other two codes.
 */
package com.mt.sdk.oversea.sdk.account.platform.facebook;

/**
 * Plain stand-in for the Facebook SDK's login outcome (the provider SDK is not rebuilt here).
 * Posted on the bus by FacebookLogin: code 1 is a user cancel, 2 an error with a message and 3 a
 * success with the access token data in getResult().
 */
public class FacebookLoginEvent {
    public static final int CODE_CANCEL = 1;
    public static final int CODE_FAIL = 2;
    public static final int CODE_SUCCESS = 3;

    private final int code;
    private final String message;
    private final Result result;

    public FacebookLoginEvent(int code, String message, Result result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null unless the code is CODE_SUCCESS.
     */
    public Result getResult() {
        return result;
    }

    /**
     * The access token data the login controllers send to the server.
     */
    public static class Result {
        /**
         * Each value is the string form of the matching extra; the two dates may be null when the
         * extras lacked them.
         */
        private final String token;
        private final String userId;
        private final String refreshDate;
        private final String expirationDate;

        public Result(String token, String userId, String refreshDate, String expirationDate) {
            this.token = token;
            this.userId = userId;
            this.refreshDate = refreshDate;
            this.expirationDate = expirationDate;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public String getRefreshDate() {
            return refreshDate;
        }

        public String getExpirationDate() {
            return expirationDate;
        }
    }
}
