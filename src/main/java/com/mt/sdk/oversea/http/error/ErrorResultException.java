/*
 * Raised by ApiResponseParser when a reply has state 2. It keeps the server msg and data for
 * callers, and its message is the reply as JSON.
 */
package com.mt.sdk.oversea.http.error;

import com.mt.sdk.oversea.http.ApiResponse;

public class ErrorResultException extends Exception {

	private String serverMsg = "";
	private String serverData = "";

	public ErrorResultException(ApiResponse apiResponse) {
		super(apiResponse.toString());
		this.serverMsg = apiResponse.msg;
		this.serverData = apiResponse.data;
	}

	public String getServerMsg() {
		return serverMsg;
	}

	public String getServerData() {
		return serverData;
	}
}
