/*
 * Sends a user name and password with the common fields to the login path. RegisterRequest builds
 * the same payload and differs only in its path.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;

import org.json.JSONException;

/**
 * 登陆接口
 */
@HttpRequest(builder = UrlParamsBuilder.class, path = "user/login")
public class LoginRequest extends BaseRequest {

	public LoginRequest(String uname, String upwd) {
		buildGInfo(uname, upwd);
	}

	private void buildGInfo(String uname, String upwd) {
		try {
			gInfoJson.put("uname", uname);
			gInfoJson.put("upwd", upwd);
			// Comes after both puts because it clears gInfoJson.
			encryptGInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
