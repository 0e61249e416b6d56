/*
 * Holds one decoded server reply as state, data and msg. ApiResponseParser fills it, and the
 * result exceptions copy it and use its JSON form as their message.
 */
package com.mt.sdk.oversea.http;

import com.mt.sdk.framework.xutils.http.annotation.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

@HttpResponse(parser = ApiResponseParser.class)
public class ApiResponse {
	
	/**
	 * These defaults stay when the reply omits a field, so a missing state remains 0 and the
	 * parser treats the reply as a failure.
	 */
	public int state = 0;
	public String data = "";
	public String msg = "fail";
	
	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("state", state);
			json.put("data", data);
			json.put("msg", msg);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Falls back to the default object string only if building the JSON throws.
		return super.toString();
	}
	
}
