/*
 * Receives one operation's outcome: result data on success, or an error code and message on
 * failure.
 */
package com.mt.sdk.oversea.api;

public interface TNCallback {
	//回调
	void onFail(int code, String msg);
	void onSuccess(String data);
}
