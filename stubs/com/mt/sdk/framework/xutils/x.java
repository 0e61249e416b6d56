/* Stand-in for the maker's framework (outside code): entry point of the HTTP helper. */
package com.mt.sdk.framework.xutils;

import com.mt.sdk.framework.xutils.http.HttpManager;

public final class x {
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }
}
