/* Stand-in for the maker's framework (outside code): uses the annotation's path as the URL. */
package com.mt.sdk.framework.xutils.http.app;

import com.mt.sdk.framework.xutils.http.RequestParams;
import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;

public class DefaultParamsBuilder implements ParamsBuilder {

    public DefaultParamsBuilder() {
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        return httpRequest.path();
    }
}
