/* Stand-in for the maker's framework (outside code): turns a reply body into a result object. */
package com.mt.sdk.framework.xutils.http.app;

import com.mt.sdk.framework.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * Implementations need a public no-arg constructor. checkResponse runs first, then parse; a
 * throw from either is reported to the callback's onError.
 */
public interface ResponseParser {
    void checkResponse(UriRequest request) throws Throwable;

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
