/*
 * Builds each request URL from a process-wide base URL and the path in the request's HttpRequest
 * annotation.
 */
package com.mt.sdk.oversea.http.builder;

import com.mt.sdk.framework.xutils.http.RequestParams;
import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.framework.xutils.http.app.DefaultParamsBuilder;
import com.mt.sdk.oversea.http.ApiConstants;

public class UrlParamsBuilder extends DefaultParamsBuilder {

    /**
     * Static, so setBaseUrl changes the target of every request built afterwards.
     */
    private static String baseUrl = ApiConstants.BASE_URL;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
    	return baseUrl + "/" + httpRequest.path();
    }
}
