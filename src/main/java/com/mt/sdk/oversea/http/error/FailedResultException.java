/*
 * Raised by ApiResponseParser when a reply has state 0, including replies with no state field. It
 * keeps the server msg and data, and its message is the reply as JSON.
 */
package com.mt.sdk.oversea.http.error;

import com.mt.sdk.oversea.http.ApiResponse;

public class FailedResultException extends Exception {

	private String serverMsg = "";
	private String serverData = "";
	
	public FailedResultException(ApiResponse apiResponse) {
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
