/*
 * Registers a visitor using only the common fields, which the constructor encrypts straight away.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;

@HttpRequest(builder = UrlParamsBuilder.class, path = "yk/visiterreg")
public class VisiterRegRequest extends BaseRequest {
	public VisiterRegRequest() {
		encryptGInfo();
	}
}
