/*
 * Sends the verify, uuid and signature values, together with the common fields, to the answer
 * path. The three values are added unchanged and then encrypted.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;

import org.json.JSONException;

/**
 * The path is a literal equal to ApiConstants.PATH_GOOGLE_ANSWER, so editing that constant does
 * not change this request.
 */
@HttpRequest(builder = UrlParamsBuilder.class, path = "answer/index/google")
public class GoogleVerifyRequest extends BaseRequest {
	public GoogleVerifyRequest(String verify, String uuid, String signature) {
		buildGInfo(verify, uuid, signature);
	}

	private void buildGInfo(String verify, String uuid, String signature) {
		try {
			gInfoJson.put("verify", verify);
			gInfoJson.put("uuid", uuid);
			gInfoJson.put("signature", signature);
			encryptGInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
