/*
 * An immutable value: the code, message and result are fixed in the constructor, which checks
 * nothing. GoogleLogin always pairs CODE_SUCCESS with a null message and a non-null result, and
 * the other codes with a message and a null result.
 */
package com.mt.sdk.oversea.sdk.account.platform.google;

/**
 * Plain stand-in for the Google sign-in outcome (the provider SDK is not rebuilt here). Posted on
 * the bus by GoogleLogin: code 1 is a user cancel, 2 an error with a message and 3 a success with
 * the player identity in getResult().
 */
public class GoogleLoginEvent {
    public static final int CODE_CANCEL = 1;
    public static final int CODE_FAIL = 2;
    public static final int CODE_SUCCESS = 3;

    private final int code;
    private final String message;
    private final Result result;

    public GoogleLoginEvent(int code, String message, Result result) {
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
     * The player identity the login controllers send to the server.
     */
    public static class Result {
        /**
         * Only playerId is guaranteed non-empty on success; displayName and googleName are
         * whatever strings the extras held, or null.
         */
        private final String playerId;
        private final String displayName;
        private final String googleName;

        public Result(String playerId, String displayName, String googleName) {
            this.playerId = playerId;
            this.displayName = displayName;
            this.googleName = googleName;
        }

        public String getPlayerId() {
            return playerId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getGoogleName() {
            return googleName;
        }
    }
}
