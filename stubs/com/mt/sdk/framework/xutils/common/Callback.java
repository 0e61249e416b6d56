/* Stand-in for the maker's framework (outside code): callback types of the HTTP helper. */
package com.mt.sdk.framework.xutils.common;

/**
 * Holder of the HTTP callback types.
 */
public interface Callback {

    /**
     * Receives the outcome of a request on the main thread: onSuccess or onError, then always
     * onFinished.
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true when the error was thrown by the callback itself
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
