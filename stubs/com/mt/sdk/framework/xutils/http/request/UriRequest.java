/* Stand-in for the maker's framework (outside code): describes a finished HTTP request. */
package com.mt.sdk.framework.xutils.http.request;

public class UriRequest {
    private final String requestUri;
    private final int responseCode;

    public UriRequest(String requestUri, int responseCode) {
        this.requestUri = requestUri;
        this.responseCode = responseCode;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return requestUri + " -> " + responseCode;
    }
}
