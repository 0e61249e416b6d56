/* Stand-in for the maker's framework (outside code): builds the URL of a request. */
package com.mt.sdk.framework.xutils.http.app;

import com.mt.sdk.framework.xutils.http.RequestParams;
import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;

/**
 * Implementations need a public no-arg constructor; one is made per request.
 */
public interface ParamsBuilder {
    String buildUri(RequestParams params, HttpRequest httpRequest);
}
